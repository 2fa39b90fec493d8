package com.dalnono.elnero.java.config;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeListener;

/**
 * Java runtime, maximum memory, IP stack and Java 2D settings of the launcher config file. They take
 * effect at the next start.
 */
public class JavaOptionsPanel extends JPanel {
    private final JrePanel _jrePanel = new JrePanel();
    private final MemorySlider _memorySlider;
    private final JLabel _memoryLabel = new JLabel();
    private final JCheckBox _ipManaged = new JCheckBox("Let Java choose the IP stack");
    private final JCheckBox _ipv4 = new JCheckBox("Prefer the IPv4 stack");
    private final JCheckBox _ipv6 = new JCheckBox("Prefer IPv6 addresses");
    private final JCheckBox _openGL = new JCheckBox("Use the OpenGL pipeline");
    private final JCheckBox _d3d = new JCheckBox("Use the Direct3D pipeline");
    private ChangeListener _changeListener;

    public JavaOptionsPanel() {
        int physicalMb = getPhysicalMemoryMb();
        List<Integer> stops = new ArrayList<>();
        // Slider stops double from 512 MB up to installed memory, at least two: 16384 MB gives 512
        // to 16384; 600 MB still gives 512 and 1024.
        for (int mb = 512; mb <= physicalMb || stops.size() < 2; mb *= 2) {
            stops.add(mb);
        }
        // Half and three quarters of installed memory go to the slider as well; 16384 MB gives
        // 8192 and 12288.
        _memorySlider = new MemorySlider(stops.stream().mapToInt(Integer::intValue).toArray(), physicalMb / 2, physicalMb * 3 / 4);
        _memorySlider.addListener(e -> {
            // The label and the change notice follow every value the slider reports.
            _memoryLabel.setText("Maximum memory: " + _memorySlider.getValue() + " MB (of " + physicalMb + " MB installed)");
            fireChanged();
        });

        JPanel memoryPanel = new JPanel(new BorderLayout(0, 3));
        memoryPanel.setBorder(BorderFactory.createTitledBorder("Memory"));
        memoryPanel.add(_memoryLabel, BorderLayout.NORTH);
        memoryPanel.add(_memorySlider, BorderLayout.CENTER);

        JPanel ipPanel = new JPanel(new GridLayout(0, 1));
        ipPanel.setBorder(BorderFactory.createTitledBorder("IP Stack"));
        ipPanel.add(_ipManaged);
        ipPanel.add(_ipv4);
        ipPanel.add(_ipv6);

        JPanel java2DPanel = new JPanel(new GridLayout(0, 1));
        java2DPanel.setBorder(BorderFactory.createTitledBorder("Java 2D"));
        java2DPanel.add(_openGL);
        java2DPanel.add(_d3d);

        // stacked at their preferred heights
        JPanel column = new JPanel();
        column.setLayout(new BoxLayout(column, BoxLayout.Y_AXIS));
        column.add(_jrePanel);
        column.add(memoryPanel);
        column.add(ipPanel);
        column.add(java2DPanel);
        column.add(new JLabel("Changes take effect after Elnero is restarted."));
        setLayout(new BorderLayout());
        // NORTH keeps the column at its preferred height instead of stretching it to the panel.
        add(column, BorderLayout.NORTH);

        // The IPv4 and IPv6 boxes are greyed out while Java chooses the IP stack.
        _ipManaged.addActionListener(e -> {
            updateIpEnabled();
            fireChanged();
        });
        for (JCheckBox box : new JCheckBox[]{_ipv4, _ipv6, _openGL, _d3d}) {
            box.addActionListener(e -> fireChanged());
        }
    }

    public void load() {
        // Read afresh from the config file on each load.
        ConfigOptions options = new ConfigFileReader().read();
        _jrePanel.load(options);
        Integer max = options.getMaxHeapSize();
        // A file without -Xmx shows 2048 MB (ConfigOptions.MAX).
        _memorySlider.setValue(max != null ? max : ConfigOptions.MAX);
        IPVersionSettings ip = options.getIpVersionSettings();
        _ipManaged.setSelected(ip.isManaged());
        _ipv4.setSelected(ip.getIPv4().isPrefer());
        _ipv6.setSelected(ip.getIPv6().isPrefer());
        // Runs after the boxes are set, so their enabled state matches the loaded managed flag.
        updateIpEnabled();
        Java2DSettings java2D = options.getJava2DSettings();
        _openGL.setSelected(java2D.getOpenGL().isPrefer());
        _d3d.setSelected(java2D.getD3D().isPrefer());
    }

    public void store() {
        // Starts from the file's current options; the panel then overwrites the settings it edits.
        ConfigOptions options = new ConfigFileReader().read();
        _jrePanel.store(options);
        options.setMaxHeapSize(_memorySlider.getValue());
        options.setIpVersionSettings(new IPVersionSettings(_ipManaged.isSelected(),
                new IPVersion(IPVersion.getIPv4Stack().getKey(), _ipv4.isSelected()),
                new IPVersion(IPVersion.getIPv6Addresses().getKey(), _ipv6.isSelected())));
        options.setJava2DSettings(new Java2DSettings(
                new Java2DProperty(Java2DProperty.getOpenGL().getKey(), _openGL.isSelected()),
                new Java2DProperty(Java2DProperty.getD3D().getKey(), _d3d.isSelected())));
        new ConfigFileWriter().write(options);
    }

    public boolean valid() {
        // The Java runtime choice must be valid and the heap positive.
        return _jrePanel.valid() && _memorySlider.getValue() > 0;
    }

    public void setChangeListener(ChangeListener listener) {
        _changeListener = listener;
        // The same listener also hears changes in the Java runtime panel.
        _jrePanel.setChangeListener(listener);
    }

    private void updateIpEnabled() {
        _ipv4.setEnabled(!_ipManaged.isSelected());
        _ipv6.setEnabled(!_ipManaged.isSelected());
    }

    private void fireChanged() {
        if (_changeListener != null) {
            // Null event: listeners learn only that something changed.
            _changeListener.stateChanged(null);
        }
    }

    private static int getPhysicalMemoryMb() {
        java.lang.management.OperatingSystemMXBean os = ManagementFactory.getOperatingSystemMXBean();
        if (os instanceof com.sun.management.OperatingSystemMXBean) {
            // Bytes to MB: 17179869184 gives 16384.
            return (int) (((com.sun.management.OperatingSystemMXBean) os).getTotalPhysicalMemorySize() / (1024 * 1024));
        }
        // Without the com.sun bean, 2048 MB is assumed.
        return ConfigOptions.MAX;
    }
}
