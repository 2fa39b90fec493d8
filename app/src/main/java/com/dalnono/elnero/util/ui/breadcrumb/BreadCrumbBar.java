package com.dalnono.elnero.util.ui.breadcrumb;

import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * Shows a path of sections ("a > b > c"). Clicking a section cuts the path back to it and tells
 * the change listeners, who read the remaining sections.
 */
public class BreadCrumbBar extends JPanel {

    private final EventListenerList _listeners = new EventListenerList();
    private List<BreadCrumbSection> _sections = new ArrayList<>();

    public BreadCrumbBar(List<BreadCrumbSection> sections) {
        super(new FlowLayout(FlowLayout.LEFT, 2, 0));
        setOpaque(false);
        setSections(sections);
    }

    public List<BreadCrumbSection> getSections() {
        return new ArrayList<>(_sections);
    }

    public void setSections(List<BreadCrumbSection> sections) {
        _sections = new ArrayList<>(sections);
        removeAll();
        for (int i = 0; i < _sections.size(); i++) {
            if (i > 0) {
                add(new JLabel(">"));
            }
            final int count = i + 1;
            JLabel label = new JLabel(_sections.get(i).getName());
            if (count < _sections.size()) {
                label.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                label.addMouseListener(new MouseAdapter() {
                    @Override
                    public void mouseClicked(MouseEvent e) {
                        cutTo(count);
                    }
                });
            }
            add(label);
        }
        revalidate();
        repaint();
    }

    private void cutTo(int count) {
        setSections(_sections.subList(0, count));
        ChangeEvent event = new ChangeEvent(this);
        for (ChangeListener l : _listeners.getListeners(ChangeListener.class)) {
            l.stateChanged(event);
        }
    }

    public void addChangeListener(ChangeListener l) {
        _listeners.add(ChangeListener.class, l);
    }

    public void removeChangeListener(ChangeListener l) {
        _listeners.remove(ChangeListener.class, l);
    }
}
