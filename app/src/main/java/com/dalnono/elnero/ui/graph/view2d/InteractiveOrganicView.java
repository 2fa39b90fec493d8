/*
 * Keeps a graph view's _layouter running on a Swing timer while the component is shown, and
 * redraws the view when a step returns a positive value. createView must run first, because it
 * builds the _layouter, _updater and _timer fields that the other methods use. When the graph
 * changes, _updater moves from the old graph to the new one, and _layouter receives the new graph.
 */
package com.dalnono.elnero.ui.graph.view2d;

import com.dalnono.elnero.core.GraphID;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

import dalrarel.A.A.__;
import dalrarel.A.G.B.C;
import dalrarel.A.G.Y;
import dalrarel.A.J.SA;
import dalrarel.A.J.U;
import dalrarel.A.J.wA;

public class InteractiveOrganicView extends DefaultGraph2DViewAdapter
{
    private C _layouter;
    private Timer _timer;
    private UpdateHandler _updater;

    public InteractiveOrganicView(GraphID graphID)
    {
        super(graphID);
    }

    @Override
    protected void onGraphChanged(SA original, SA current)
    {
        super.onGraphChanged(original, current);
        // Detach from the old graph so its events stop reaching the shared _layouter after a
        // switch.
        if(original != null)
            original.B(_updater);
        if(current != null)
        {
            _layouter.B(new Y(current));
            current.A(_updater);
        }
    }

    protected C getLayouter()
    {
        return _layouter;
    }

    @Override
    protected wA createEditMode()
    {
        wA editMode = super.createEditMode();
        editMode.setMoveSelectionMode(new InteractiveMoveSelectionMode(_layouter));
        return editMode;
    }

    @Override
    protected U createView()
    {
        _layouter = new C();
        _layouter.A(true);
        _layouter.N();
        _layouter.A(100d);
        _layouter.B(100d);
        // _updater holds this same _layouter instance, so graph events and timer ticks drive one
        // object.
        _updater = new UpdateHandler(_layouter);

        U view = super.createView();

        // Ticks every 21 ms on the Swing event thread; a result of zero or less skips updateView,
        // so idle ticks do not redraw.
        _timer = new Timer(21, new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                if(_layouter.A(50d, .1)> 0)
                    getView().updateView();
            }
        });
        // The first tick waits 500 ms after start, and componentShowing and componentHidden start
        // and stop stepping.
        _timer.setInitialDelay(500);
        
        return view;
    }

    @Override
    public void componentShowing()
    {
        _timer.start();
    }

    @Override
    public void componentHidden()
    {
        _timer.stop();
    }

    private static class UpdateHandler implements __
    {
        private C _layouter;
        /**
         * Nesting depth of 12 and 13 events: for example, 12, 12, 13 leaves it at 1, so G waits
         * for one more 13.
         */
        private int block;

        private UpdateHandler(C layouter)
        {
            _layouter = layouter;
        }

        @Override
        public void onGraphEvent(dalrarel.A.A.C ce)
        {
            if(ce.B() instanceof SA)
            {
                switch(ce.C())
                {
                    case 12:
                        block++;
                        break;
                    case 13:
                        block--;
                        break;
                }
                // G runs after every SA event while the depth is zero, not only when a block
                // closes. An unbalanced 13 event makes the depth negative and stops G until the
                // depth returns to zero.
                if(block == 0)
                    _layouter.G();
            }
        }
    }

}
