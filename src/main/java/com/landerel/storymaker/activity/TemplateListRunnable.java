package com.landerel.storymaker.activity;

import java.util.List;

/**
 * Runnable that calls saveEditors on the captured activity with the captured list when run.
 */
public final class TemplateListRunnable
  implements Runnable
{
  private final TemplateEditActivity editActivity;
  private final List templates;

  public TemplateListRunnable(TemplateEditActivity editActivity, List templates)
  {
    this.editActivity = editActivity;
    this.templates = templates;
  }

  @Override
  public final void run()
  {
    this.editActivity.saveEditors(this.templates);
  }
}
