/*
 * Captures an edit activity and a list so that running it later calls saveEditors on that activity
 * with that list.
 */
package com.landerel.storymaker.activity;

import java.util.List;

class TemplateEditRunnable
  implements Runnable
{
  final TemplateEditActivity activity;
  final List templates;

  TemplateEditRunnable(TemplateEditActivity activity, List templates)
  {
    this.activity = activity;
    this.templates = templates;
  }

  @Override
  public void run()
  {
    this.activity.saveEditors(this.templates);
  }
}
