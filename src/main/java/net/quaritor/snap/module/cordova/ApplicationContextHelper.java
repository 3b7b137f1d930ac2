/*
 * Keeps one app's history of page contexts as a stack whose top is the current page. A page equal
 * to any entry already in the stack is not pushed again, whatever its position.
 */
package net.quaritor.snap.module.cordova;

import com.google.inject.Inject;

import java.util.Stack;

import net.quaritor.snap.utils.Logger;

import net.quaritor.snap.model.plugin.webapplicationcontext.PageContext;

public class ApplicationContextHelper {

    private Stack<PageContext> pageStack = new Stack<>();

    @Inject
    public ApplicationContextHelper() {
        // nothing
    }

    /**
     * Linear scan with PageContext.equals. For example, with stack [A, B], adding A again is
     * ignored even though B is on top.
     */
    private boolean shouldContextBeAdded(final PageContext pageToAdd){
        for(PageContext page:pageStack){
            if(page.equals(pageToAdd)){
                return false;
            }
        }
        return true;
    }

    public void addPage(final PageContext pageToAdd) {
        if (shouldContextBeAdded(pageToAdd)){
            pageStack.push(pageToAdd);
        }
    }

    public void clearPages() {
        if(!pageStack.isEmpty()) {
            pageStack.clear();
        }
    }

    public PageContext getCurrentPage() {
        PageContext currentPage = null;

        if(!pageStack.isEmpty()) {
            currentPage = pageStack.peek();
        }
        return currentPage;
    }

    /**
     * Pops the current page and returns the one now on top. For example, [A, B] gives A, then
     * null; a further call on the empty stack only logs and returns null.
     */
    public PageContext removePage() {
        PageContext currentPage = null;
        if(!pageStack.isEmpty()) {
            pageStack.pop();
            if(!pageStack.isEmpty()) {
                currentPage = pageStack.peek();
            }
        } else {
            Logger.logDebug("[ApplicationContextHelper][removePage] Moving to app catalog screen as there are no pages ");
        }
        return currentPage;
    }

    /**
     * Builds a PageContext from a form name and app id, then applies the same duplicate check as
     * the other addPage.
     */
    public void addPage(final String formName, final String appIdFromCordova) {
        final PageContext model = new PageContext();
        model.setFormName(formName);
        model.setAppId(appIdFromCordova);
        addPage(model);
    }
}
