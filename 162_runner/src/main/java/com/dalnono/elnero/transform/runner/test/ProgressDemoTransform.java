/*
 * Shows progress reporting by giving every entity in the graph 20 new Person children, one per
 * second, after three introductory log lines and a three-second pause. Each child advances a
 * counter of completed steps, and a percentage computed from it is sent along with the graph. Once
 * all children are added, one DEBUG, one INFO and one WARNING message are logged. Cancellation is
 * checked after the pause, per parent entity and per child, and simply returns.
 */
package com.dalnono.elnero.transform.runner.test;

import com.dalnono.elnero.core.GenericEntity;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.graph.ElneroGraph;
import com.dalnono.elnero.transform.api.Transform;
import com.dalnono.elnero.transform.api.TransformContext;
import com.dalnono.elnero.transform.api.TransformException;
import com.dalnono.elnero.transform.api.TransformMessage;

public class ProgressDemoTransform implements Transform {
    @Override
    public void transform(ElneroGraph graph, TransformContext context) throws TransformException {
        int children = 20;
        // Progress is computed from the number of children added so far out of the total, so it
        // reaches 100 for any number of entities. An empty graph adds no children.
        int totalSteps = children * graph.entityCount();
        int done = 0;
        int progress = 0;

        context.log("Hello!", TransformMessage.Severity.Debug);
        context.log("NOTE the progress bar: it is indeterminate since the transform has not started yet.", TransformMessage.Severity.Warning);
        context.log("Click on the progress bar to see more detail", TransformMessage.Severity.Info);
        sleep(3000);
        if(context.isCancelled()){
            return;
        }

        context.log("Adding " + children + " children to all selected entities (1 each second).", TransformMessage.Severity.Info);
        for(ElneroEntity ientity : graph.entities()){
            if(context.isCancelled()){
                return;
            }
            for(int n=0;n<children;n++){
                if(context.isCancelled()){
                    return;
                }

                // done is incremented before the division, so the first child already reports
                // progress. With 3 entities totalSteps is 60, and the 30th child gives 100 * 30 /
                // 60 = 50. The 100L keeps the product in long arithmetic, and this line runs only
                // inside the loops, so a zero totalSteps is never divided by.
                progress = (int) (100L * ++done / totalSteps);
                ElneroEntity child = new GenericEntity("dalnono.Person");
                child.setValue("Child " + (n + 1));
                graph.add(child);
                graph.connect(ientity, child);
                context.updateProgress("Added entity " + n, progress, true);
                context.log("Added entity " + (n + 1), TransformMessage.Severity.Info);

                sleep(1000);
            }
        }
        context.log("This is a DEBUG message ", TransformMessage.Severity.Debug);
        context.log("This is an INFO message ", TransformMessage.Severity.Info);
        context.log("This is a WARNING message ", TransformMessage.Severity.Warning);
    }

    /**
     * An interrupt ends the pause early without an exception, as in the other demo transforms.
     */
    private static void sleep(int millis) throws TransformException {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e){
        }

    }
}
