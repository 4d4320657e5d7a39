/*
 * Stand-in for the support library's Fragment, which no registry here serves: the framework's
 * android.app.Fragment, which has the getContext and onAttach(Context) that the app calls.
 */
package android.support.v4.app;

/**
 * The support library's Fragment does not extend the framework's, as this one does.
 */
public class Fragment extends android.app.Fragment {
}
