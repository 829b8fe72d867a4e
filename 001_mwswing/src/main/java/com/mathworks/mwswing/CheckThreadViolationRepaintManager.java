package com.mathworks.mwswing;

import java.awt.Component;
import java.lang.ref.WeakReference;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

/**
 * A RepaintManager that performs extra checking to help ensure that components
 * are only accessed/modified from the Swing Event Dispatch Thread.
 * <p>
 * This RepaintManager works by intercepting addInvalidComponent() and
 * addDirtyRegion(). If we aren't in the Event Dispatch Thread, then post a
 * warning to the stderr about the component being modified (including the
 * component and a stack trace).
 */
final class CheckThreadViolationRepaintManager extends RepaintManager {
    
    private static final String MESSAGE = "A Swing component is being accessed on a thread ({0}) other than\n" +
                                          "the Event Dispatch Thread. Please update this code to use the correct thread\n" + 
                                          "(e.g., via java.awt.EventQueue.invokeLater() or 'javaObjectEDT', 'javaMethodEDT'\n" +
                                          "from M).";
    
    static String createViolationMessage() {
        String name = Thread.currentThread().getName();
        return MessageFormat.format(MESSAGE, name);
    }
    
    private boolean fCheckWhenNotVisible;
    /**
     * Held weakly so remembering the last reported component does not keep it reachable.
     */
    private WeakReference<Component> fLastComponent;
    
    /**
     * Matched by method name alone, whatever class declares the method.
     */
    @SuppressWarnings("unchecked")
    private static final Set<String> THREAD_SAFE_METHODS = new HashSet<String>(Arrays.asList("repaint", "revalidate", "replaceSelection",
                                                                                   "remove", "append", "insert", "insertString",
                                                                                   "replaceRange", "setText", "insertIcon",
                                                                                   "insertLogicalStyle", "setCharacterAttributes",
                                                                                   "setParagraphAttributes"));

    @SuppressWarnings("unchecked")
    private static final Set<String> IGNORED_SWING_CLASSES = new HashSet<String>(Arrays.asList(
                                                                   "javax.swing.text.html.ImageView$ImageHandler",
                                                                   "javax.swing.colorchooser.SyntheticImageGenerator",
                                                                   "ice.storm.LoadThread",
                                                                   "sun.awt.image.ImageFetcher",
                                                                   "com.sun.java.accessibility.AccessBridge",
                                                                   "com.wildcrest.j2printerworks.J2TreePrinter",
                                                                   "org.openscience.jmol.app.ScriptWindow$ExecuteCommandThread"));
    
    /**
     *  Create a new RepaintManager.
     *
     *  @param  checkWhenNotVisible    true will check all components, false will
     *                                  only check components that are showing
     */
    CheckThreadViolationRepaintManager( boolean checkWhenNotVisible ) {
        fCheckWhenNotVisible = checkWhenNotVisible;
    }

    /**
     *  Check for thread access violations and then delegate to the standard
     *  repaint manager routine.
     *
     *  @param  component    the component to be validated
     */
    public synchronized void addInvalidComponent(JComponent component)
    {
        checkThreadViolations( component );
        super.addInvalidComponent( component );
    }

    /**
     *  Check for thread access violations and then delegate to the standard
     *  repaint manager routine.
     *
     *  @param  component    the component to be repainted
     */
    public void addDirtyRegion(JComponent component, int x, int y, int w, int h) {
        checkThreadViolations( component);    
        super.addDirtyRegion(component, x, y, w, h);    
    }
    
    /**
     * Check for any thread access violations and report to stderr.
     *
     * @param  c    the JComponent to be checked
     */
    private void checkThreadViolations(JComponent c) {    
        if (!MJUtilities.threadingChecksEnabled()) {
            return;
        }
        
        // Only concerned with modifications that happen when NOT in the Event Dispatch Thread.
        
        if (!SwingUtilities.isEventDispatchThread()) {
            
            // Unless configured otherwise, only check showing components.

            if (!fCheckWhenNotVisible && !c.isShowing())
            {
                return;
            }

            // If we get called within a thread-safe method (like setText())
            // then only complain if it was called from within a Swing class.
            boolean threadSafeMethodCalled = false;
            boolean swingClassCalled = false;
            
            // Element 0 is this method; higher indices are callers further out.
            StackTraceElement[] stackTrace = (new Exception()).getStackTrace();
            
            // A listed method name sets the flag. A javax.swing frame further out then marks it as
            // called from Swing, and a further listed method resets that mark. Example: user code
            // calling JTextArea.setText off the dispatch thread is not reported, but Swing code
            // reaching setText there is.
            for (StackTraceElement element : stackTrace) {
                
                // Never report accesses coming from these classes.
                if (IGNORED_SWING_CLASSES.contains(element.getClassName())) {
                    // One ignored class anywhere on the stack suppresses the report.
                    return;
                }
                
                if (threadSafeMethodCalled && element.getClassName().startsWith("javax.swing.")) {
                    swingClassCalled = true;
                }
                
                if (THREAD_SAFE_METHODS.contains(element.getMethodName())) {
                    threadSafeMethodCalled = true;
                    swingClassCalled = false;
                }
            }
            
            // Don't report violations from thread-safe methods
            if (threadSafeMethodCalled && !swingClassCalled) {
                return;
            }
            
            // Don't report repeated violations for the same component
            if (fLastComponent != null && c == fLastComponent.get()) {
                return;
            }
            fLastComponent = new WeakReference<Component>(c);
            
            System.err.println(createViolationMessage());
            System.err.println("Component: " + c);
            
            if (!MJUtilities.threadSafetyWarningStackTraceSuppressed()) {
                // Skip the topmost frames of the stack trace and dump the rest
                for ( int i = 3; i < stackTrace.length; i++ )
                {
                    System.err.println("    at " + stackTrace[i]);
                }
            }
        }
    }
}
