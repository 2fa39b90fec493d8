/*
 * Runs timed machines from one shared background timer. start registers a runtime with its
 * automation context and starts the timer on the first registration. stop unregisters the runtime
 * and cancels the timer once none remain. Each second, under the shared lock, doTick advances
 * every timed machine's "timer" global. It collects the machines whose interval has elapsed and
 * the waiting machines with the seconds they have left, then hands both groups to MachineRunner on
 * the Swing event thread.
 */
package com.dalnono.elnero.automation.runtime;

import com.dalnono.elnero.automation.AutomationContext;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.SwingUtilities;

public class DefaultTimeKeeper extends TimeKeeper {
    /**
     * Each registered runtime's context holds its tick count as a global; the map is read and
     * changed only while holding _lock.
     */
    private Map<MachineRuntime, AutomationContext> _machines = new HashMap<MachineRuntime, AutomationContext>();
    private Timer _timer;
    /**
     * One shared daemon timer serves all machines. It is created on the first start and cancelled
     * when the last machine stops.
     */
    private boolean _isRunning = false;
    private static final int PERIOD = 1000; // 1 second
    /**
     * Stays true for the length of a tick, so a timer callback arriving meanwhile returns at once
     * instead of blocking on the lock.
     */
    private boolean _busy = false;
    /**
     * Guards _machines, _timer and _isRunning; the new String instance serves only as a lock
     * object.
     */
    private final String _lock = new String();

    @Override
    public void start(MachineRuntime machine, AutomationContext ctx) {
        synchronized(_lock){
        _machines.put(machine, ctx);

        if(!_isRunning) {
            _isRunning = true;
            _timer = new Timer(true); //Daemon
            // The first run comes one PERIOD after scheduling, then one every PERIOD milliseconds.
            _timer.schedule(new TimerTask() {
               @Override
               public void run() {
                   try{
                    onTimer();
                   }
                   catch(Exception e){
                       e.printStackTrace();
                   }
               }
            }, PERIOD, PERIOD);
        }
        }
    }

    @Override
    public void stop(MachineRuntime machine) {
        synchronized(_lock){
        _machines.remove(machine);
        // The timer stops only when no registrations remain; removing a runtime that was never
        // registered changes nothing else.
        if(_machines.isEmpty()) {
            if(_isRunning) {
                _timer.cancel();
                _timer = null;
                _isRunning = false;
            }
        }
        }
    }

    private void onTimer() {
        // Ticks that arrive while a previous tick is still running are skipped rather than queued.
        if(_busy){
            return;
        }
        synchronized(_lock){
            try{
                if(!_busy){
                    _busy = true;
                }
                doTick();
            }
            finally{
                _busy = false;
            }
        }
    }
    
    private void doTick(){
        LinkedList<TimerMachineTuple> events = new LinkedList<TimerMachineTuple>();
        LinkedList<TickTuple> waiting = new LinkedList<TickTuple>();
        int tick;
        // The "timer" global counts elapsed seconds per machine. The first tick only initialises
        // it to 0. Example: with an interval of 3, the count goes 0, 1, 2, then 3 wraps to 0 and
        // fires a run.
        for (Map.Entry<MachineRuntime, AutomationContext> entry : _machines.entrySet()){
            // Machines with an interval of zero or less are not timed and get no "timer" global.
            if(entry.getKey().getTimerInterval() > 0 ){
                Integer tickCount = (Integer)entry.getValue().getGlobal("timer");
                if(tickCount == null){
                    tick = 0;
                }
                else{
                    tick = tickCount + 1;
                    if(tick >= entry.getKey().getTimerInterval()){
                        tick = 0;
                        events.add(new TimerMachineTuple("timer", entry.getKey()));
                    }
                    else if(entry.getKey().isWaiting()){
                        // Example: with interval 5 and tick 2, the waiting machine is told 3
                        // seconds remain.
                        int remaining = entry.getKey().getTimerInterval() - tick;
                        waiting.add(new TickTuple("timer", entry.getKey(), remaining));
                    }
                }
                // The value is written back even after a wrap to 0, so counting restarts on the
                // next tick.
                entry.getValue().setGlobal("timer", tick);
            }
        }
        // Runner callbacks are posted to the Swing event thread, so machine restarts happen off
        // the timer thread.
        for(TimerMachineTuple tuple : events){
            handleTimerEvent(tuple.timer, tuple.machine);
        }
        // Both lists are built fresh on each tick, so the posted runnables never see a later
        // tick's entries.
        fireWaitingEvents(waiting);
    }
    
    private void handleTimerEvent(final Object timer, final MachineRuntime machine) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // Timer events pass null as the third argument, whereas waiting ticks pass the
                // seconds remaining.
                MachineRunner.getDefault().handleEvent(machine, timer, null);
            }
        });
    }
    
    private void fireWaitingEvents(final List<TickTuple> timers){
         SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                for(TickTuple tuple : timers){
                    MachineRunner.getDefault().handleEvent(tuple.machine,  "waiting-tick", tuple.tick);
                }
            }
        });
    }
    
    private class TimerMachineTuple{
        public Object timer;
        public MachineRuntime machine;
        
        public TimerMachineTuple(Object timer, MachineRuntime machine){
            this.timer = timer;
            this.machine = machine;
        }
    }
    
    private class TickTuple{
        public Object timer;
        public MachineRuntime machine;
        public int tick;
        
        public TickTuple(Object timer, MachineRuntime machine, int tick){
            this.timer = timer;
            this.machine = machine;
            this.tick = tick;
        }
    }
}
