package com.landerel.storymaker.activity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Stateless, so one shared INSTANCE serves every caller. Nothing registers it: the VIP screen has
 * no Task to wait for, so a completed Task needs no handling.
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
  }
}
