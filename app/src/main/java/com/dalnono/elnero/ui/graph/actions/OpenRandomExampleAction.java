package com.dalnono.elnero.ui.graph.actions;

import com.dalnono.elnero.archive.mtz.GraphFileType;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;

/**
 * Opens a new graph made from one of the example graph templates (the "Example" files among the
 * graph templates), picked at random.
 */
public class OpenRandomExampleAction extends OpenTemplateAction {
    private static final String TEMPLATES_FOLDER = "Templates/ElneroGraph";
    /**
     * Set by getTemplate and read by getFileType, so getFileType only means something after a
     * getTemplate call.
     */
    private String _template;

    /**
     * Without any example template this is a path that does not exist, which opening reports.
     */
    @Override
    protected String getTemplate() {
        List<String> examples = new ArrayList<>();
        FileObject folder = FileUtil.getConfigFile(TEMPLATES_FOLDER);
        if (folder != null) {
            for (FileObject template : folder.getChildren()) {
                // Names are matched by a case-sensitive prefix.
                if (template.getName().startsWith("Example")) {
                    examples.add(template.getPath());
                }
            }
        }
        // Each of n examples is picked with chance 1/n; for example, three examples give index 0,
        // 1 or 2.
        _template = examples.isEmpty() ? TEMPLATES_FOLDER + "/Example" : examples.get(new Random().nextInt(examples.size()));
        return _template;
    }

    @Override
    protected String getName(String template) {
        return "Example Graph";
    }

    /**
     * The type of the template picked by the last getTemplate call.
     */
    @Override
    protected GraphFileType getFileType() {
        return GraphFileType.forFile(_template);
    }

    @Override
    public String getName() {
        return "Open Example";
    }

    @Override
    protected String iconResource() {
        return "com/dalnono/elnero/ui/graph/actions/Open.png";
    }
}
