package com.landerel.storymaker.activity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Stateless, so one shared INSTANCE serves every caller; each completed Task is forwarded to
 * VipBillingActivity.access$1200.
 */
public final class BillingCompleteListener
  implements OnCompleteListener
{
  public static final BillingCompleteListener INSTANCE = new BillingCompleteListener();

  private BillingCompleteListener()
  {
  }

  @Override
  public final void onComplete(Task paramTask)
  {
    VipBillingActivity.access$1200(paramTask);
  }
}
