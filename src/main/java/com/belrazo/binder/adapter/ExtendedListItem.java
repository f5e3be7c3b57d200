/*
 * Adds layout and state fields (width bounds, span, level, index, visibility, lock) plus hint and
 * description text to the list row model. Only getters are exposed for most of these, so they keep
 * their defaults unless a subclass or other code in this package assigns them.
 */
package com.belrazo.binder.adapter;

public class ExtendedListItem
extends ListItem
{
  protected int minWidth = 0;
  protected int maxWidth = 0;
  protected boolean enabled = true;
  protected boolean selected = false;
  protected boolean visible = true;
  protected int span = 0;
  protected int level = 0;
  protected int index = 0;
  protected boolean locked = false;

  protected CharSequence hint;
  protected CharSequence summary;
  protected CharSequence description;

  public ExtendedListItem()
  {
  }

  /**
   * The arguments are stored as follows: summary becomes the inherited title, hint the inherited
   * subtitle, subtitle this hint, and title this description; the summary field is not assigned,
   * and the base constructor sets checked to true.
   */
  public ExtendedListItem(final CharSequence title, final String subtitle, final String summary, final String hint, final int type)
  {
    super(summary, hint, type);
    this.hint = subtitle;
    this.description = title;
  }

  public boolean isLocked()
  {
    return locked;
  }

  public int getLevel()
  {
    return level;
  }

  /**
   * The base class index field is private, so the setter and getter are overridden together to
   * keep both reading this class's own index.
   */
  @Override
  public void setIndex(int index)
  {
    this.index = index;
  }

  @Override
  public int getIndex()
  {
    return index;
  }

  public CharSequence getHint()
  {
    return hint;
  }

  public CharSequence getDescription()
  {
    return description;
  }

  public int getMinWidth() {
    return minWidth;
  }

  public int getMaxWidth() {
    return maxWidth;
  }

  public boolean isVisible() {
    return visible;
  }

  public int getSpan() {
    return span;
  }

}
