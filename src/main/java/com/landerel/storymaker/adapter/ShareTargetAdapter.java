/*
 * Builds the row of share targets once, in the constructor. The row holds three social apps chosen
 * from a fixed preference order, preferring installed ones and padding with default apps, followed
 * by a SHARE_MORE entry. When a row is bound, an app target shows its installed icon, or a bundled
 * icon if it is one of the three default packages. The SHARE_MORE entry shows the separate check
 * icon instead. A tap passes the target string to the optional listener.
 */
package com.landerel.storymaker.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.landerel.storymaker.activity.ResultActivity;
import com.landerel.storymaker.util.LocaleUtils;
import com.landerel.storymaker.view.CustomRoundAngleImageView;

import istory.storymaker.storycreator.instastoryeditor.makefbstory.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShareTargetAdapter extends RecyclerView.Adapter<ShareTargetAdapter.ShareTargetViewHolder> {

	private Context context;

	/**
	 * Package names in display order. Every branch of the constructor leaves exactly four entries:
	 * three apps, then SHARE_MORE.
	 */
	private ArrayList<String> targets = new ArrayList<>();

	private OnShareTargetClickListener itemClickListener;

	public interface OnShareTargetClickListener {
		void onItemClick(String share);
	}

	public void setOnItemClickListener(OnShareTargetClickListener listener) {
		this.itemClickListener = listener;
	}

	public ShareTargetAdapter(Context context) {
		this.context = context;

		// This list's order is the preference order; when more than three packages are installed,
		// only the first three are kept.
		List<String> targetsList = Arrays.asList(ResultActivity.PACKAGE_INSTAGRAM, ResultActivity.PACKAGE_FACEBOOK,
				ResultActivity.PACKAGE_FACEBOOK_LITE, ResultActivity.PACKAGE_WHATSAPP, ResultActivity.PACKAGE_SNAPCHAT,
				ResultActivity.PACKAGE_WHATSAPP_BUSINESS);
		ArrayList<String> installSocails = new ArrayList<String>();
		for (String pkgString : targetsList) {
			if (LocaleUtils.isPackageInstalled(context, pkgString)) {
				// Skip the lite / business variant when the main app is installed as well
				boolean facebookConflict = (ResultActivity.PACKAGE_FACEBOOK_LITE.equals(pkgString) && LocaleUtils
						.isPackageInstalled(context, ResultActivity.PACKAGE_FACEBOOK));
				boolean whatsAppConflict = (ResultActivity.PACKAGE_WHATSAPP_BUSINESS.equals(pkgString) && LocaleUtils
						.isPackageInstalled(context, ResultActivity.PACKAGE_WHATSAPP));
				if (!facebookConflict && !whatsAppConflict) {
					installSocails.add(pkgString);
				}
			}
		}

		targets.clear();
		// With none of the known apps installed, the row falls back to Instagram, Facebook and
		// WhatsApp, so it is never empty.
		if (installSocails.size() == 0) {
			targets.add(ResultActivity.PACKAGE_INSTAGRAM);
			targets.add(ResultActivity.PACKAGE_FACEBOOK);
			targets.add(ResultActivity.PACKAGE_WHATSAPP);
		} else if (installSocails.size() < 3) {
			// One or two installed apps come first, then defaults not yet present fill the row up
			// to three. For example, with only Snapchat installed the row is Snapchat, Instagram,
			// Facebook.
			targets.addAll(installSocails);
			for (String defaultTarget : Arrays.asList(ResultActivity.PACKAGE_INSTAGRAM,
					ResultActivity.PACKAGE_FACEBOOK, ResultActivity.PACKAGE_WHATSAPP)) {
				if (targets.size() < 3 && !targets.contains(defaultTarget)) {
					targets.add(defaultTarget);
				}
			}
		} else {
			// With three or more installed, only the first three in preference order are shown.
			for (int i = 0; i < 3; i++) {
				targets.add(installSocails.get(i));
			}
		}
		targets.add(ResultActivity.SHARE_MORE);
	}

	@Override
	public int getItemCount() {
		return targets.size();
	}

	@Override
	public ShareTargetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		LayoutInflater inflater = LayoutInflater.from(context);
		View root = inflater.inflate(R.layout.ex, parent, false);
		ShareTargetViewHolder holder = new ShareTargetViewHolder(root);
		holder.setIsRecyclable(false);
		return holder;
	}

	@Override
	public void onBindViewHolder(ShareTargetViewHolder holder, final int position) {

		final String target = targets.get(position);
		// The SHARE_MORE entry hides the app icon and shows the check icon view instead.
		if (target.equals(ResultActivity.SHARE_MORE)) {
			holder.icon.setVisibility(View.GONE);
			holder.checkIcon.setVisibility(View.VISIBLE);
		} else {
			holder.checkIcon.setVisibility(View.GONE);
			holder.icon.setVisibility(View.VISIBLE);
			holder.icon.setShowPlaceholder(true);

			Drawable icon = LocaleUtils.getAppIcon(context, target);
			// When getAppIcon returns null, only Instagram, Facebook and WhatsApp have bundled
			// fallback icons; any other package is shown with no image.
			if (icon == null) {
				if (ResultActivity.PACKAGE_INSTAGRAM.equals(target)) {
					holder.icon.setImageResource(R.drawable.jt);
				} else if (ResultActivity.PACKAGE_FACEBOOK.equals(target)) {
					holder.icon.setImageResource(R.drawable.js);
				} else if (ResultActivity.PACKAGE_WHATSAPP.equals(target)) {
					holder.icon.setImageResource(R.drawable.ju);
				} else {
					holder.icon.setImageDrawable(null);
				}
			} else {
				holder.icon.setImageDrawable(icon);
			}
		}
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (itemClickListener != null) {
					itemClickListener.onItemClick(target);
				}
			}
		});
	}

	class ShareTargetViewHolder extends RecyclerView.ViewHolder {

		private CustomRoundAngleImageView icon;
		private ImageView checkIcon;

		public ShareTargetViewHolder(View itemView) {
			super(itemView);

			icon = itemView.findViewById(R.id.r4);
			checkIcon = itemView.findViewById(R.id.r5);
		}
	}
}
