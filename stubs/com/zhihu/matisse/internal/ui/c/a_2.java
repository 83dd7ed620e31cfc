// Stand-in for Matisse's AlbumMediaAdapter (obfuscated internal.ui.c.a_2, not served): the photo grid of one
// album. A tap on a photo previews it (or, in pick-on-tap mode, picks it); its check mark adds or removes it
// from the selection, up to the spec's maximum.
package com.zhihu.matisse.internal.ui.c;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.zhihu.matisse.internal.entity.Album;
import com.zhihu.matisse.internal.entity.Item;

import java.util.List;

public class a_2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /** CheckStateListener */
    public interface c_2 {
        /** onUpdate: the selection changed */
        void i();
    }

    /** OnMediaClickListener */
    public interface e_2 {
        /** onMediaClick: a photo was tapped */
        void a(Album album, Item item, int adapterPosition);

        /** a photo was tapped in pick-on-tap mode */
        void onMediaPicked(Item item);
    }

    /** OnPhotoCapture */
    public interface f_2 {
        /** capture */
        void l();
    }

    private final com.zhihu.matisse.internal.entity.c_2 spec = com.zhihu.matisse.internal.entity.c_2.g();
    private final Album album;
    private final List<Item> items;
    private final com.zhihu.matisse.f.b.c_2 selection;
    private final boolean pickOnTap;
    private final c_2 checkStateListener;
    private final e_2 clickListener;
    private final f_2 captureListener;
    private final int offset;

    public a_2(Album album, List<Item> items, com.zhihu.matisse.f.b.c_2 selection, boolean pickOnTap,
               c_2 checkStateListener, e_2 clickListener, f_2 captureListener) {
        this.album = album;
        this.items = items;
        this.selection = selection;
        this.pickOnTap = pickOnTap;
        this.checkStateListener = checkStateListener;
        this.clickListener = clickListener;
        this.captureListener = captureListener;
        offset = spec.k && album.isAll() ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        return items.size() + offset;
    }

    @Override
    public int getItemViewType(int position) {
        return position < offset ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        int margin = dp(context, 2);
        FrameLayout cell = new FrameLayout(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                super.onMeasure(widthMeasureSpec, widthMeasureSpec);
            }
        };
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(margin, margin, margin, margin);
        cell.setLayoutParams(params);
        cell.setBackgroundColor(Color.LTGRAY);
        if (viewType == 1) {
            TextView camera = new TextView(context);
            camera.setText("Camera");
            camera.setGravity(Gravity.CENTER);
            cell.addView(camera, new FrameLayout.LayoutParams(-1, -1));
        } else {
            ImageView thumbnail = new ImageView(context);
            thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cell.addView(thumbnail, new FrameLayout.LayoutParams(-1, -1));
            TextView check = new TextView(context);
            check.setGravity(Gravity.CENTER);
            check.setTextColor(Color.WHITE);
            int size = dp(context, 24);
            FrameLayout.LayoutParams checkParams = new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.END);
            checkParams.setMargins(margin * 2, margin * 2, margin * 2, margin * 2);
            cell.addView(check, checkParams);
        }
        return new RecyclerView.ViewHolder(cell) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final FrameLayout cell = (FrameLayout) holder.itemView;
        if (position < offset) {
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (captureListener != null) {
                        captureListener.l();
                    }
                }
            });
            return;
        }
        final Item item = items.get(position - offset);
        final Context context = cell.getContext();
        int resize = (int) (context.getResources().getDisplayMetrics().widthPixels / spec.spanCount * spec.thumbnailScale);
        spec.imageEngine.loadThumbnail(context, resize, (ImageView) cell.getChildAt(0), item.getContentUri());
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener == null) {
                    return;
                }
                if (pickOnTap) {
                    clickListener.onMediaPicked(item);
                } else {
                    clickListener.a(album, item, holder.getAdapterPosition());
                }
            }
        });
        TextView check = (TextView) cell.getChildAt(1);
        check.setVisibility(pickOnTap ? View.GONE : View.VISIBLE);
        boolean selected = selection.isSelected(item);
        check.setText(!selected ? "" : spec.countable ? String.valueOf(selection.checkedNumOf(item)) : "\u2713");
        GradientDrawable mark = new GradientDrawable();
        mark.setShape(GradientDrawable.OVAL);
        mark.setColor(selected ? 0xFF3D5AFE : 0x40000000);
        mark.setStroke(dp(context, 2), Color.WHITE);
        check.setBackground(mark);
        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selection.isSelected(item)) {
                    selection.remove(item);
                } else if (selection.maxSelectableReached()) {
                    Toast.makeText(context, "You can only select up to " + spec.g + " photos", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    selection.add(item);
                }
                notifyDataSetChanged();
                if (checkStateListener != null) {
                    checkStateListener.i();
                }
            }
        });
    }

    private static int dp(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }
}
