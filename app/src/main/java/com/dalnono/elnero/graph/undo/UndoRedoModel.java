package com.dalnono.elnero.graph.undo;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.event.ChangeListener;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import org.openide.util.ChangeSupport;
import org.openide.util.Lookup;

/**
 * Per-graph undo and redo stacks; only significant commands count toward depth, canUndo and
 * canRedo.
 */
public class UndoRedoModel {
    private static final Logger LOG = Logger.getLogger(UndoRedoModel.class.getName());

    /**
     * Read once at class load; a bundle value that is not an integer fails class initialisation.
     */
    private static final int UNDO_DEPTH = Integer.decode(Bundle.UndoDepth());
    
    private Deque<IndexedCommand> _undoStack;
    private Deque<IndexedCommand> _redoStack;
    private final ChangeSupport _undoChangeSupport;
    private int _highestIndex;

    public UndoRedoModel() {
        _undoStack = new ArrayDeque<>();
        _redoStack = new ArrayDeque<>();
        // Minus one so the first tracked index, even zero, counts as newer.
        _highestIndex = -1;
        _undoChangeSupport = new ChangeSupport(this);
    }
    
    /**
     * A new untracked action invalidates everything that could be redone.
     */
    public void store(Command cmd){
        _redoStack.clear();
        addToUndo(new IndexedCommand(cmd));
        _undoChangeSupport.fireChange();
    }

    ///AutoTrack exec index ordering
    public void store(Command cmd, Integer index) {
        if(LOG.isLoggable(Level.FINE)){
            LOG.fine("--Before--");
            printStacks();
        }
        //TODO: Merge commands when possible for optimization, AddandRemove Entity on AddToCollection previous command, deleted temp nodes.
        if (tryMerge(cmd, index)) {
            _redoStack.clear();
            //tryMerge adds no extra commands to the undo stack, but still maintain highest index and clear redo stack.
            if (index != null && index > _highestIndex) {
                _highestIndex = index;
            }
        } else {
            IndexedCommand commandToStore = new IndexedCommand(cmd, index);
            // Indexes at or below the highest tracked index are placed among existing entries
            // instead of on top.
            if (index == null) {//OLD METHOD
                store(cmd);
            } else if (index > _highestIndex) {//CURRENT possible scenarios
                //AddToCollection command for same index as previous tracked
                _redoStack.clear();
                addToUndo(commandToStore);
                
                _highestIndex = index;
            } else {//TemporaryDetector, manual or server autotrack edits that are behind latest index
                // The undo stack is reversed so the walk goes oldest to newest, placing the
                // command right after its predecessor index.
                Deque<IndexedCommand> stack = tryInsert(reverse(_undoStack), commandToStore);
                if (stack != null) {
                    _undoStack = reverse(stack);
                    //clear redo if inserted at top.
                    if (_undoStack.peekFirst() == commandToStore) {
                        _redoStack.clear();
                    }
                    while (getSignificantUndoDepth() > UNDO_DEPTH) {
                        _undoStack.removeLast();
                    }
                } else {
                    // If the predecessor index is not in the undo stack, try the redo stack; if
                    // neither matches, the command is dropped.
                    stack = tryInsert(_redoStack, commandToStore);
                    if (stack != null) {
                        _redoStack = stack;
                    } //else - add nothing, something went wrong, index maybe already in _undoStack, but clashing with previous index of _redoStack
                }
            }
        }
        if (LOG.isLoggable(Level.FINE)) {
            LOG.fine("--After--");
            printStacks();
        }
        _undoChangeSupport.fireChange();
    }

    private boolean tryMerge(Command cmd, Integer index){
        Collection<? extends UndoRedoCommandMerger> collection = Lookup.getDefault().lookupAll(UndoRedoCommandMerger.class);
        for (UndoRedoCommandMerger merger : collection) {
            if(merger.merge(_undoStack, cmd, index))
                return true;
        }
        return false;
    }
    /**
     * 
     * @param stack Deque to reciept insertion.
     * @param commandToInsert Insertion command.
     * @return null if command was not inserted in the stack, otherwise copy of the stack with the new command inserted.
     * Input should always be a reverse stack, result also a reverse stack.
     */
    private Deque<IndexedCommand> tryInsert(Deque<IndexedCommand> stack, IndexedCommand commandToInsert) {
        boolean inserted = false;
        boolean mustInsert = false;
        // Unboxes the index, so a null index throws; callers only pass indexed commands.
        int previousIndex = commandToInsert.getIndex() - 1;
        Deque<IndexedCommand> temporaryStack = new ArrayDeque<>();
        for (IndexedCommand indexedCommand : stack) {
            Integer cmdIndex = indexedCommand.getIndex();
            //Note: Insertion command should never have matching index to a command on the stack
            if (!inserted && mustInsert && (cmdIndex != null && !cmdIndex.equals(commandToInsert.getIndex()))) {
                temporaryStack.add(commandToInsert);
                inserted = true;
            }
            temporaryStack.add(indexedCommand);
            if (!inserted && !mustInsert && (cmdIndex != null && (previousIndex == cmdIndex))) {
                mustInsert = true;
            }
        }
        //If on the bottom of the stack
        if (!inserted && mustInsert) {
            // Predecessor was the last entry, so the command goes at the end.
            temporaryStack.add(commandToInsert);//add as we iterate previous and next is not found
            inserted = true;
        }
        return inserted ? temporaryStack : null;
    }
    
    /**
     * Reverses the given deque
     * @param stack
     * @return reversed <code>stack</code>.
     */
    private Deque<IndexedCommand> reverse(Deque<IndexedCommand> stack){
        //Can be smarter
        List<IndexedCommand> tempList = new ArrayList<>(stack);
        Collections.reverse(tempList);
        return new ArrayDeque<>(tempList);
    }

    /**
     * Trims from the oldest end until the significant count fits, so insignificant entries at the
     * bottom are dropped along the way.
     */
    private void addToUndo(IndexedCommand cmd){
        _undoStack.push(cmd);
        //pop if deeper then allowed. Insignificant must be popped if stack is to large
        while(getSignificantUndoDepth() > UNDO_DEPTH){//only significant commands count towards the depth
            _undoStack.removeLast();
        }
    }
    
    public boolean canUndo(){
        return getSignificantUndoDepth() > 0;
    }
    
    public boolean canRedo(){
        return getSignificantRedoDepth() > 0;
    }
    
    /**
     * Pops through insignificant commands until one significant command is undone or the stack
     * empties; an empty stack makes pop throw NoSuchElementException.
     */
    public void undo() throws CannotUndoException{
        boolean isDone = false;
        boolean significant;
        while (!isDone) {
            IndexedCommand command = popUndoCommand();
            // Pushed to redo before executing, so the order survives even if the undo call throws.
            _redoStack.push(command);
            significant = command.getCommand().isSignificant();
            UndoRedoExecutor.getDefault().undo(command.getCommand());
            isDone = _undoStack.isEmpty() || significant;
        }
        
        if(LOG.isLoggable(Level.FINE)){
            LOG.fine("--After Undo--");
            printStacks();
        }
        _undoChangeSupport.fireChange();
    }

    private IndexedCommand popUndoCommand() {
        return _undoStack.pop();
    }
    
    /**
     * Redoes one command plus any insignificant ones after it, stopping before the next
     * significant one; an empty redo stack makes pop throw.
     */
    public void redo() throws CannotRedoException{
        boolean isDone = false;
        while (!isDone) {
            IndexedCommand command = _redoStack.pop();
            // Goes through addToUndo so the depth limit still applies.
            addToUndo(command);
            UndoRedoExecutor.getDefault().redo(command.getCommand());
            isDone = _redoStack.isEmpty() || _redoStack.peekFirst().getCommand().isSignificant();
        }

        if(LOG.isLoggable(Level.FINE)){
            LOG.fine("--After Redo--");
            printStacks();
        }
        _undoChangeSupport.fireChange();
    }

    protected int getSignificantUndoDepth(){
        return getSignificantDepth(_undoStack);
    }
    
    protected int getSignificantRedoDepth(){
        return getSignificantDepth(_redoStack);
    }
    
    private int getSignificantDepth(Deque<IndexedCommand> commands){
        int depth = 0;
        for(IndexedCommand cmd : commands){
            if(!(cmd.getCommand().isSignificant()))continue;
            depth++;
        }
        return depth;
    }
    
    public void addChangeListener(ChangeListener l){
        _undoChangeSupport.addChangeListener(l);
    }
    
    public void removeChangeListener(ChangeListener l){
        _undoChangeSupport.removeChangeListener(l);
    }

    public Command[] getUndoStack() {
        return getCommandArray(_undoStack);
    }

    public Command[] getRedoStack() {
        return getCommandArray(_redoStack);
    }

    /**
     * Order is top of stack first.
     */
    private Command[] getCommandArray(Deque<IndexedCommand> commands) {
        Command[] cmdArray = new Command[commands.size()];
        int num = 0;
        for (IndexedCommand indexedCmd : commands) {
            cmdArray[num++] = indexedCmd.getCommand();
        }
        return cmdArray;
    }
    
    private void printStacks() {
        LOG.fine("-=<UNDO>=-");
        for (IndexedCommand cmd : _undoStack) {
            LOG.log(Level.FINE, "{0} -> {1}", new Object[]{cmd.getIndex(), cmd.getCommand()});
        }
        LOG.fine("-=<REDO>=-");
        for (IndexedCommand cmd : _redoStack) {
            LOG.log(Level.FINE, "{0} -> {1}", new Object[]{cmd.getIndex(), cmd.getCommand()});
        }
    }
}
