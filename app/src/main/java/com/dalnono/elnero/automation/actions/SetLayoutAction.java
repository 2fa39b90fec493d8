/*
 * Applies a named graph layout to the graph view of the automation's top component, either
 * globally or locally according to the "scope" property, which defaults to "global". getMode
 * resolves the name. An unresolved name, an unknown scope or a missing view is reported as an
 * error to the machine message handler and is not thrown. On every path the callback completes
 * with the unchanged payload.
 */
package com.dalnono.elnero.automation.actions;

import com.dalnono.elnero.automation.Action;
import com.dalnono.elnero.automation.AutomationContext;
import com.dalnono.elnero.automation.MachineMessageHandler;
import com.dalnono.elnero.automation.Payload;
import com.dalnono.elnero.ui.graph.GraphView;
import com.dalnono.elnero.ui.graph.GraphViewCookie;
import com.dalnono.elnero.ui.graph.view2d.layout.LayoutMode;
import com.dalnono.elnero.ui.graph.view2d.layout.LayoutSettings;

import org.openide.windows.TopComponent;

public class SetLayoutAction extends AbstractAction {
    private static final String INTERACTIVE = "Interactive";
    /**
     * Used only to build the list in the unknown-mode error; getMode does not check names against
     * it.
     */
    private static final LayoutMode[] SUPPORTED_LAYOUTS;

    static {
        SUPPORTED_LAYOUTS = new LayoutMode[]{LayoutMode.BLOCK, LayoutMode.HIERARCHICAL, LayoutMode.CIRCULAR, LayoutMode.ORGANIC, LayoutMode.INTERACTIVE_ORGANIC};
    }

    public SetLayoutAction() {
        super("setLayout");
    }

    @Override
    public void start(AutomationContext context, Payload input, Action.Callback callback) {
        String modeName = (String) this.getValueOrProperty("layout");
        String scope = (String) this.getProperty("scope", "global");
        LayoutMode mode = this.getMode(modeName);
        if (mode == null) {
            this.onModeNotFound(context, modeName);
        } else {
            context.getLogger().info("Setting layout to " + mode.getName());
            if ("global".equals(scope)) {
                this.setLayout(context, mode, true);
            } else if ("local".equals(scope)) {
                this.setLayout(context, mode, false);
            } else {
                MachineMessageHandler.getDefault().error(context.getTarget(), "Unknown scope: " + scope);
            }
        }

        callback.completed(input);
    }

    private void setLayout(AutomationContext context, LayoutMode mode, boolean isGlobal) {
        // When there is no top component, getActiveGraphView has already reported that, so the
        // user sees both that error and the one below.
        GraphView graphView = this.getActiveGraphView(context);
        if (graphView != null) {
            MachineMessageHandler.getDefault().info(context.getTarget(), "Layout set to %s", getName(mode));
            // The first LayoutSettings argument carries the scope: true for "global" and false for
            // "local".
            graphView.setLayout(new LayoutSettings(isGlobal, mode), false);
        } else {
            MachineMessageHandler.getDefault().error(context.getTarget(), "Graph view not found for machine.");
        }

    }

    private GraphView getActiveGraphView(AutomationContext context) {
        TopComponent tc = context.getTopComponent();
        if (tc != null) {
            GraphViewCookie tcCookie = tc.getLookup().lookup(GraphViewCookie.class);
            // A top component without a GraphViewCookie returns null with no message here;
            // setLayout then reports the missing view.
            if (tcCookie != null) {
                return tcCookie.getGraphView();
            }
        } else {
            MachineMessageHandler.getDefault().error(context.getTarget(), "Top component not found for machine.");
        }

        return null;
    }

    private void onModeNotFound(AutomationContext context, String modeName) {
        StringBuilder sb = new StringBuilder();
        sb.append("Unknown layout mode \"");
        sb.append(modeName);
        sb.append("\", try one of the following: ");
        sb.append(this.getAllModesString());
        MachineMessageHandler.getDefault().error(context.getTarget(), sb.toString());
    }

    private String getAllModesString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        boolean first = true;
        LayoutMode[] layouts = SUPPORTED_LAYOUTS;
        int count = layouts.length;

        // The first flag puts a comma before every entry except the first, with no spaces, giving
        // five comma-separated names in brackets, the last being Interactive.
        for (int i = 0; i < count; ++i) {
            LayoutMode mode = layouts[i];
            if (first) {
                first = false;
            } else {
                sb.append(",");
            }

            sb.append(this.getName(mode));
        }

        sb.append("]");
        return sb.toString();
    }

    private LayoutMode getMode(String modeName) {
        // Any capitalisation of "Interactive", such as "INTERACTIVE", selects INTERACTIVE_ORGANIC
        // before the general lookup; a null name skips this check and goes straight to
        // LayoutMode.getMode.
        if (modeName != null && "Interactive".toLowerCase().equals(modeName.toLowerCase())) {
            return LayoutMode.INTERACTIVE_ORGANIC;
        } else {
            return LayoutMode.getMode(modeName);
        }
    }

    private String getName(LayoutMode mode) {
        // Shows INTERACTIVE_ORGANIC as "Interactive", the same word getMode accepts for it, so the
        // names listed in errors can be typed back in.
        return LayoutMode.INTERACTIVE_ORGANIC.equals(mode) ? "Interactive" : mode.getName();
    }
}
