/*
 * Connects a ReportFragment's layout views to its fields and wires their events to its handlers,
 * and unbind undoes all of it. The constructor looks up each view in source through Finder, casts
 * it to the field's type and stores it on the target. Views that get a listener are also kept in
 * private fields, so unbind can detach exactly those listeners later. Clicks from the send button,
 * both images and both remove buttons all reach the single onClick, and the two name fields share
 * onFocusChange.
 */
package rfh.sa.yoviajo.fragments;

import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import rfh.sa.yoviajo.R;

/**
 * The type parameter lets one binding serve ReportFragment and its subclasses, since only the
 * fields and two handler methods of T are used.
 */
public class ReportFragment_ViewBinding<T extends ReportFragment> implements Unbinder {
  /**
   * Non-null from construction until unbind, which uses null here as the sign that bindings are
   * already cleared.
   */
  protected T target;

  /**
   * Each view field below holds a view that received a listener, kept only so unbind can remove
   * that listener; views bound without a listener are not kept.
   */
  private View view2131689811;

  private View view2131689804;

  private View view2131689657;

  private View view2131689807;

  private View view2131689809;

  private View view2131689808;

  private View view2131689810;

  /**
   * Each lookup is required: a view missing from source makes the constructor fail, and the
   * description string names the field or method in that failure's message.
   */
  public ReportFragment_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    view = finder.findRequiredView(source, R.id.btnSend, "field 'btnSend' and method 'onClick'");
    target.btnSend = finder.castView(view, R.id.btnSend, "field 'btnSend'", Button.class);
    view2131689811 = view;
    // The debouncing listener filters rapid repeat clicks before forwarding the view to onClick,
    // which must tell the buttons apart by the view passed in.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The two input layouts get no listener, so no view is kept for them.
    target.tilName = finder.findRequiredViewAsType(source, R.id.tilName, "field 'tilName'", TextInputLayout.class);
    target.tilEmail = finder.findRequiredViewAsType(source, R.id.tilEmail, "field 'tilEmail'", TextInputLayout.class);
    // edtScheduleName and edtName share one focus handler; its view argument says which field
    // changed focus.
    view = finder.findRequiredView(source, R.id.edtScheduleName, "field 'edtScheduleName' and method 'onFocusChange'");
    target.edtScheduleName = finder.castView(view, R.id.edtScheduleName, "field 'edtScheduleName'", EditText.class);
    view2131689804 = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onFocusChange(p0, p1);
      }
    });
    view = finder.findRequiredView(source, R.id.edtName, "field 'edtName' and method 'onFocusChange'");
    target.edtName = finder.castView(view, R.id.edtName, "field 'edtName'", EditText.class);
    view2131689657 = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onFocusChange(p0, p1);
      }
    });
    target.edtEmail = finder.findRequiredViewAsType(source, R.id.edtEmail, "field 'edtEmail'", EditText.class);
    target.edtDescription = finder.findRequiredViewAsType(source, R.id.edtDescription, "field 'edtDescription'", EditText.class);
    view = finder.findRequiredView(source, R.id.img1, "field 'imgOne' and method 'onClick'");
    target.imgOne = finder.castView(view, R.id.img1, "field 'imgOne'", ImageView.class);
    view2131689807 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.img2, "field 'imgTwo' and method 'onClick'");
    target.imgTwo = finder.castView(view, R.id.img2, "field 'imgTwo'", ImageView.class);
    view2131689809 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btnRemoveImg1, "field 'btnRemoveImgOne' and method 'onClick'");
    target.btnRemoveImgOne = finder.castView(view, R.id.btnRemoveImg1, "field 'btnRemoveImgOne'", ImageButton.class);
    view2131689808 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btnRemoveImg2, "field 'btnRemoveImgTwo' and method 'onClick'");
    target.btnRemoveImgTwo = finder.castView(view, R.id.btnRemoveImg2, "field 'btnRemoveImgTwo'", ImageButton.class);
    view2131689810 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second call finds target already null and throws instead of touching cleared views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Clearing the fields stops the fragment from keeping these views alive after its view is
    // gone.
    target.btnSend = null;
    target.tilName = null;
    target.tilEmail = null;
    target.edtScheduleName = null;
    target.edtName = null;
    target.edtEmail = null;
    target.edtDescription = null;
    target.imgOne = null;
    target.imgTwo = null;
    target.btnRemoveImgOne = null;
    target.btnRemoveImgTwo = null;

    // Each listener captures target, so it is removed from its view before the view reference is
    // dropped.
    view2131689811.setOnClickListener(null);
    view2131689811 = null;
    view2131689804.setOnFocusChangeListener(null);
    view2131689804 = null;
    view2131689657.setOnFocusChangeListener(null);
    view2131689657 = null;
    view2131689807.setOnClickListener(null);
    view2131689807 = null;
    view2131689809.setOnClickListener(null);
    view2131689809 = null;
    view2131689808.setOnClickListener(null);
    view2131689808 = null;
    view2131689810.setOnClickListener(null);
    view2131689810 = null;

    // Cleared last, so the guard above only trips once every field and listener has been released.
    this.target = null;
  }
}
