/*
 * Contract for supplying a response handler per request and a view helper.
 */
package app.tasks;

import runtime.AppUtils;
import runtime.ViewUtils;

public interface Provider
{
    ResponseHandler getResponseHandler(RequestInfo requestInfo);

    ViewUtils getHandler(AppUtils appUtils);
}
