/*
 * Content cell that can also be marked and queried as selected.
 */
package melnevex.libv3.ui.content.cell;

public interface SelectableCell extends ContentCell {
  void setSelected(boolean selected);

  boolean isSelected();
}
