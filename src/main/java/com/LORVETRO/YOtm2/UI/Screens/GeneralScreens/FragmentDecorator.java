/*
 * Links decorators into a chain, each holding one child in decorator and a back link in
 * parentDecorator. Lifecycle calls made on any link are passed on to its child. This base class
 * does no work of its own, so subclasses override a method to act at their place in the chain.
 * decorate returns the child, so calls can be chained from the outermost decorator to the
 * innermost. findDecoratorByType lets any link reach another link through the root.
 */
package com.LORVETRO.YOtm2.UI.Screens.GeneralScreens;

import android.view.View;

import com.LORVETRO.YOtm2.MainActivity;

public class FragmentDecorator implements FragmentInterface {

    protected MainActivity activity;
    protected String TAG = null;
    public FragGeneralScreen fragment;
    public FragmentDecorator decorator;
    public FragmentDecorator parentDecorator;

    public FragmentDecorator() {

    }
    public FragmentDecorator(FragGeneralScreen fragment) {
        this.fragment = fragment;
    }

    /**
     * TAG and fragment are copied at the moment decorate is called. A later change on the parent
     * does not reach a child already linked.
     */
    public FragmentDecorator decorate(FragmentDecorator child) { // decorates child inside super, order is from super to child
        decorator = child;

        // pass own TAG to child
        child.TAG = TAG;
        // pass own fragment to child
        child.fragment = fragment;
        // link child back to this decorator
        child.parentDecorator = this;

        return child;
    }

    public FragmentDecorator getRoot() {
        FragmentDecorator root = this;
        while(root.parentDecorator != null)
            root = root.parentDecorator;

        return root;
    }

    /**
     * Walks from the root down through the child links and returns the first decorator that is an
     * instance of the given class or a subclass of it. Returns null if none matches.
     */
    public <T extends FragmentDecorator> T findDecoratorByType(Class<T> decoratorClass) {
        FragmentDecorator child = getRoot();

        while(child != null) {
            if(decoratorClass.isAssignableFrom(child.getClass()))
                return (T)child;
            else
                child = child.decorator;
        }
        return null;
    }

    public FragmentDecorator getChild() {
        return decorator;
    }

    public View onCreateView(View rootView) {
        // With no child, the given view is returned unchanged. Otherwise the result of the
        // innermost decorator is returned.
        return decorator == null ? rootView : decorator.onCreateView(rootView);
    }

    public void onViewCreated() {
        if(decorator == null) return;
        decorator.onViewCreated();
    }

    public void onStart() {
        if(decorator == null) return;
        decorator.onStart();
    }

    public void onPause() {
        if(decorator == null) return;
        decorator.onPause();
    }

    public void onStop() {
        if(decorator == null) return;
        decorator.onStop();
    }

    public void onResume() {
        if(decorator == null) return;
        decorator.onResume();
    }

    public void onDestroyView() {
        if(decorator == null) return;
        decorator.onDestroyView();
    }

    /**
     * Returns the given listener unchanged. A subclass can override this to wrap it.
     */
    public View.OnClickListener setOnClickListener(View.OnClickListener next) {
        if(decorator == null) { }
        return next;
    }
}
