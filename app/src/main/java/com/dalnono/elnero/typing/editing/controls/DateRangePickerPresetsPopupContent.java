/*
 * Offers a combo box of relative presets and keeps a DateRange whose preset item follows the
 * combo, reporting each change to a callback supplied by the host. A new selection, or the combo
 * popup closing, rebuilds the range from its existing fixed bounds plus the current preset and
 * flags it relative. Two flags gate this. One is switched off by the control itself during setup
 * and while a popup-close update reports. The other is an updating flag the host sets so that
 * combo events are ignored while it re-applies state.
 */
package com.dalnono.elnero.typing.editing.controls;

import com.dalnono.elnero.typing.types.DateRange;
import com.dalnono.elnero.typing.types.DateRangePresets;
import com.dalnono.elnero.typing.types.DateTime;
import com.dalnono.elnero.typing.types.FixedDateRange;
import com.dalnono.elnero.typing.types.PresetsRelative;
import com.dalnono.elnero.util.ui.components.LabelWithBackground;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.SimpleDateFormat;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class DateRangePickerPresetsPopupContent
{
  /**
   * Off during combo setup and while a popup-close update reports, so the item handler ignores
   * selection events in those windows.
   */
  private AtomicBoolean _allowPresetsComboActions = new AtomicBoolean(true);
  /**
   * Set during setup and afterwards only by the item handler on a SELECTED event; the popup-close
   * update and getPresetRelativeItem read it.
   */
  private PresetsRelative _presetsComboSelectedItem = null;

  private JPanel _presetsRelativeDateRangePanel;
  private JComboBox _presetsCombo;
  
  private DateRangePickerFixedPopupContent.DateTimeRangePresetsChangeAction _callBack;
    
  private DateRange _dateRange;
  private AtomicBoolean _updating = new AtomicBoolean(false);
  
  public DateRangePickerPresetsPopupContent()
  {
    this(null, null);
  }
  
  public DateRangePickerPresetsPopupContent(
    DateRange dateRange, DateRangePickerFixedPopupContent.DateTimeRangePresetsChangeAction cb)
  {
    _callBack = cb;
    _dateRange = dateRange == null ? null : DateRange.createCopy(dateRange);
    initComponents(_dateRange);
  }
  
  public void setDateTimeRangePresetsChangeActionCallBack(DateRangePickerFixedPopupContent.DateTimeRangePresetsChangeAction cb)
  {
    _callBack = cb;
  }
  
  public void setDateRange(DateRange dateRange)
  {
    // A null range is ignored entirely: nothing is stored or reported.
    if (dateRange != null) 
    {
      // The first copy is current while the combo item is selected, since a resulting item event
      // rebuilds the range from it and reports it. The second copy then replaces whatever that
      // produced, so the stored range keeps the caller's fixed bounds, item and relative flag
      // before the callback reports it.
      DateRange temp1 = DateRange.createCopy(dateRange);
      DateRange temp2 = DateRange.createCopy(dateRange);
      _dateRange = temp1;
      setPresetRelativeItem(dateRange.getRelativeItem());
      _updating.set(true);
      _dateRange = temp2;
      _updating.set(false);
      if (_callBack != null) 
      {
        _callBack.perform(_dateRange);
      }
    }
  }
  
  public DateRange getDateRange()
  {
    return _dateRange;
  }
  
  public JPanel getPresetsRelativeDateRangePanel()
  {
    return _presetsRelativeDateRangePanel;
  }
  
  /*
   * While set, combo changes are not handled, which prevents updates from
   * firing to the caller.
   */
  public void setIsUpdating(boolean state)
  {
    _updating.set(state);
  }
  
  private void initComponents(DateRange dateRange)
  {
    _presetsRelativeDateRangePanel = new DateRangePickerFixedPopupContent.TransparentPanel();
    _presetsRelativeDateRangePanel.setToolTipText("Relative Date Range");
    _presetsCombo = new JComboBox();
    
    // Keeps the item handler out of the setup selections below, since _dateRange may still be null
    // here.
    _allowPresetsComboActions.set(false);
    _presetsCombo.setEditable(false);
    _presetsCombo.setModel(new DefaultComboBoxModel(PresetsRelative.values()));
    _presetsCombo.addItemListener(new ItemListener()
    {
      @Override
      public void itemStateChanged(ItemEvent evt)
      {
        if (!_updating.get()) {
          presetsComboItemStateChanged(evt);
        }
      }
    });
    _presetsCombo.setSelectedIndex(-1);
    if (dateRange != null) {
      _presetsComboSelectedItem = dateRange.getRelativeItem();
    }
    // With no range, or no item in it, the since-epoch preset is the default.
    if (_presetsComboSelectedItem == null) {
      _presetsComboSelectedItem = PresetsRelative.PRESETS_SINCE_UNIX_EPOCH_TIME;
    }
    setPresetRelativeItem(_presetsComboSelectedItem);
    
    _allowPresetsComboActions.set(true);
    _presetsCombo.addPopupMenuListener(new PresetPopupMenuListenerImpl());
    
    // Row 1 places the label in column 0 with no extra width; the combo spans columns 1 and 2 and
    // takes all extra width.
    GridBagConstraints gbc21 = new java.awt.GridBagConstraints(0, 1, 1, 1, 0.0D, 0.5D, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(3, 0, 3, 0), 5, 0);
    
    _presetsRelativeDateRangePanel.add(new LabelWithBackground("Presets"), gbc21);
    gbc21 = new java.awt.GridBagConstraints(1, 1, 2, 1, 1.0D, 0.5D, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(3, 0, 3, 0), 10, 0);
    
    _presetsRelativeDateRangePanel.add(_presetsCombo, gbc21);
    
    // Without a given range, the default preset becomes the range. Under the no-argument
    // constructor no callback is set yet, so nothing is reported.
    if (dateRange == null) {
      setDateRange(new DateRange(_presetsComboSelectedItem));
    }
  }
  
  private FixedDateRange getPresetDateRange()
  {
    return DateRangePresets.getPresetDateRange(this._presetsComboSelectedItem);
  }
  
  private void setPresetRelativeItem(PresetsRelative presetRelativeItem)
  {
    this._presetsCombo.setSelectedItem(presetRelativeItem);
  }
  
  public PresetsRelative getPresetRelativeItem()
  {
    return this._presetsComboSelectedItem;
  }
  
  private void presetsComboItemStateChanged(ItemEvent evt)
  {
    // Only SELECTED counts; the matching DESELECTED event for the old item is skipped. The
    // fixed part of the current range is kept, and the range is marked relative.
    if ((this._allowPresetsComboActions.get()) && (evt.getStateChange() == ItemEvent.SELECTED))
    {
      PresetsRelative itemName = (PresetsRelative)evt.getItem();
      this._presetsComboSelectedItem = itemName;
      this._dateRange = new DateRange(this._dateRange.getFixedDateRange(), 
                                      this._presetsComboSelectedItem, 
                                      true);
      if (_callBack != null) 
      {
        _callBack.perform(_dateRange);
      }
    }
  }
  
  public boolean isOnSameDay()
  {
    boolean isOnSameDay = false;
    FixedDateRange presetDateRange = getPresetDateRange();
    DateTime fromDateTime = presetDateRange.getFromDate();
    DateTime toDateTime = presetDateRange.getToDate();
    
    // False when either end is missing. Otherwise both ends are formatted as year, month and day
    // in the default time zone, so two times on the same calendar day compare equal whatever their
    // hour.
    if ((toDateTime != null) && (fromDateTime != null))
    {
      SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
      isOnSameDay = sdf.format(fromDateTime.getDate()).equals(sdf.format(toDateTime.getDate()));
    }
    return isOnSameDay;
  }
  
  private class PresetPopupMenuListenerImpl
    implements PopupMenuListener
  {
    public PresetPopupMenuListenerImpl() {}
    
    @Override
    public void popupMenuWillBecomeVisible(PopupMenuEvent e) {}
    
    @Override
    public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
    {
      update();
    }
    
    @Override
    public void popupMenuCanceled(PopupMenuEvent e) {}
    
    private void update()
    {
      // Runs on every close, so re-picking the already selected preset still marks the range
      // relative and reports it. Item actions are off during the callback, so any selection it
      // triggers is not handled by the item handler.
      if (!_updating.get())
      {
        _allowPresetsComboActions.set(false);
        _dateRange = new DateRange(_dateRange.getFixedDateRange(), 
                                   _presetsComboSelectedItem, 
                                   true);
        if (_callBack != null) 
        {
          _callBack.perform(_dateRange);
        }
        _allowPresetsComboActions.set(true);
      }
    }
  }
}
