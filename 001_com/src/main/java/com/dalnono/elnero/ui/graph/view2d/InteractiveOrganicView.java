package com.dalnono.elnero.ui.graph.view2d;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

import dalrarel.A.A.C;
import dalrarel.A.A.__;
import dalrarel.A.G.A.L;
import dalrarel.A.G.Y;
import dalrarel.A.I.HA;
import dalrarel.A.I.P;
import dalrarel.A.I.dA;

public class InteractiveOrganicView extends DefaultGraph2DViewAdapter
{
    private L _layouter;
    private Timer _timer;
    private UpdateHandler _updater;

    /**
     * _layouter and _updater are created in createView, so the view must exist before the first
     * graph change.
     */
    @Override
    protected void onGraphChanged(HA original, HA current)
    {
        super.onGraphChanged(original, current);
        if(original != null)
            original.B(_updater);
        if(current != null)
        {
            _layouter.A(new Y(current));
            current.A(_updater);
        }
    }

    protected L getLayouter()
    {
        return _layouter;
    }

    @Override
    protected dA createEditMode()
    {
        dA editMode = super.createEditMode();
        editMode.setMoveSelectionMode(new InteractiveMoveSelectionMode(_layouter));
        return editMode;
    }

    @Override
    protected P createView()
    {
        _layouter = new L();
        _layouter.A(true);
        _layouter.N();
        _layouter.A(100d);
        _layouter.B(100d);
        _updater = new UpdateHandler(_layouter);

        P view = super.createView();

        // Runs a layout step about every 21 ms after a 500 ms initial delay, and repaints only
        // when the step returns a value greater than 0.
        _timer = new Timer(21, new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // A step call with arguments 50 and 0.1 per tick; its return value is positive
                // when a repaint is needed.
                if(_layouter.A(50d, .1)> 0)
                    getView().I();
            }
        });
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

    /**
     * Counts nested graph event blocks through event codes 12 and 13, and calls G on the layouter
     * whenever the depth is zero.
     */
    private static class UpdateHandler implements __
    {
        private L _layouter;
        private int block;

        private UpdateHandler(L layouter)
        {
            _layouter = layouter;
        }

        @Override
        public void onGraphEvent(C ce)
        {
            if(ce.B() instanceof HA)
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
                // G runs after every HA event while the depth is zero, not only when a block
                // closes. An unbalanced 13 event makes the depth negative and stops G until the
                // depth returns to zero.
                if(block == 0)
                    _layouter.G();
            }
        }
    }

}
