/*
 * Forwards cancel, pause and resume to a transition listener, passing the transition. Each method
 * also takes a boolean that it never reads, so passing true or false makes no difference.
 */
package app.callbacks;

import androidx.transition.Transition;

public abstract class TransitionNotifier {

  public static void notifyTransitionCancel(Transition.TransitionListener transitionListener,
                                            Transition transition,
                                            boolean ignoredIsStart) {
    transitionListener.onTransitionCancel(transition);
  }

  public static void notifyTransitionPause(Transition.TransitionListener transitionListener,
                                           Transition transition,
                                           boolean ignoredIsStart) {
    transitionListener.onTransitionPause(transition);
  }

  public static void notifyTransitionResume(Transition.TransitionListener transitionListener,
                                            Transition transition,
                                            boolean ignoredIsStart) {
    transitionListener.onTransitionResume(transition);
  }
}
