/* Stand-in of the host platform: a form view (implemented by the host). */
package kd.bos.form;

public interface IFormView {
    void sendFormAction(IFormView view);

    String getPageId();

    Object getActionResult();
}
