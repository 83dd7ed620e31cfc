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
    this.activity.saveEditors(this.templates);
  }
}
