package com.landerel.storymaker.activity;

import java.util.List;

class TemplateEditRunnable
  implements Runnable
{
  final TemplateEditActivity activity;
  final List templates;

  TemplateEditRunnable(TemplateEditActivity paramTemplateEditActivity, List paramList)
  {
    this.activity = paramTemplateEditActivity;
    this.templates = paramList;
  }

  @Override
  public void run()
  {
    TemplateEditActivity.access$1400(this.activity, this.templates);
  }
}
