package rfh.sa.yoviajo.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;

import java.io.IOException;
import java.io.InputStream;

import javax.activation.DataHandler;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;
import rfh.sa.yoviajo.FragReporte;
import rfh.sa.yoviajo.R;
import rfh.sa.yoviajo.controller.UserOptionsController;
import rfh.sa.yoviajo.fragments.base.BaseFragment;
import rfh.sa.yoviajo.utilities.ApplicationController;

/**
 * Report form: the schedule, the reporter, a description and up to two images from the gallery,
 * sent by mail. A sent report gives the signed-in user the report points.
 */
public class ReportFragment extends BaseFragment {
    private static final String TAG = "report_fragment";
    private static final int PICK_IMAGE_ONE = 100;
    private static final int PICK_IMAGE_TWO = 101;
    private static final String REPORTS_ADDRESS = "info@horarios.example";
    private static final String username = "reportes@horarios.example";

    @BindView(R.id.btnSend) Button btnSend;
    @BindView(R.id.tilName) TextInputLayout tilName;
    @BindView(R.id.tilEmail) TextInputLayout tilEmail;
    @BindView(R.id.edtScheduleName) EditText edtScheduleName;
    @BindView(R.id.edtName) EditText edtName;
    @BindView(R.id.edtEmail) EditText edtEmail;
    @BindView(R.id.edtDescription) EditText edtDescription;
    @BindView(R.id.img1) ImageView imgOne;
    @BindView(R.id.img2) ImageView imgTwo;
    @BindView(R.id.btnRemoveImg1) ImageButton btnRemoveImgOne;
    @BindView(R.id.btnRemoveImg2) ImageButton btnRemoveImgTwo;

    private Unbinder unbinder;
    private Uri imageOne;
    private Uri imageTwo;
    private MaterialDialog progressDialog;

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_report;
    }

    @Override
    protected String getmTag() {
        return "frag_report";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        unbinder = ButterKnife.bind(this, rootView);
        // A report opened from a schedule is tied to it: its name is filled in and locked.
        if (getArguments() != null && getArguments().getString("tituloHorario") != null) {
            edtScheduleName.setText(getArguments().getString("tituloHorario"));
            edtScheduleName.setEnabled(false);
        }
        showImages();
        return rootView;
    }

    @OnClick({R.id.btnSend, R.id.img1, R.id.img2, R.id.btnRemoveImg1, R.id.btnRemoveImg2})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnSend:
                sendReport();
                break;
            case R.id.img1:
                pickImage(PICK_IMAGE_ONE);
                break;
            case R.id.img2:
                pickImage(PICK_IMAGE_TWO);
                break;
            case R.id.btnRemoveImg1:
                imageOne = null;
                showImages();
                break;
            case R.id.btnRemoveImg2:
                imageTwo = null;
                showImages();
                break;
            default:
                break;
        }
    }

    /**
     * Clears a field's error when it gains focus.
     */
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            if (view == edtName) {
                tilName.setError("");
            } else if (view == edtScheduleName) {
                edtScheduleName.setError(null);
            }
        }
    }

    private void pickImage(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, getString(R.string.select_image)), requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            if (requestCode == PICK_IMAGE_ONE) {
                imageOne = data.getData();
            } else if (requestCode == PICK_IMAGE_TWO) {
                imageTwo = data.getData();
            }
            showImages();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * An empty slot shows the add-image placeholder; a filled one shows its image and the button
     * that removes it.
     */
    private void showImages() {
        if (imageOne != null) {
            imgOne.setImageURI(imageOne);
        } else {
            imgOne.setImageResource(R.drawable.ic_add_image);
        }
        btnRemoveImgOne.setVisibility(imageOne != null ? View.VISIBLE : View.GONE);
        if (imageTwo != null) {
            imgTwo.setImageURI(imageTwo);
        } else {
            imgTwo.setImageResource(R.drawable.ic_add_image);
        }
        btnRemoveImgTwo.setVisibility(imageTwo != null ? View.VISIBLE : View.GONE);
    }

    /**
     * The schedule name, the reporter's name and the description are required; the email is
     * optional but must be valid when given.
     */
    private void sendReport() {
        if (!ApplicationController.getInstance().checkInternetConnection()) {
            Toast.makeText(getActivity(), R.string.no_connection, Toast.LENGTH_LONG).show();
            return;
        }
        String scheduleName = edtScheduleName.getText().toString().trim();
        String name = edtName.getText().toString().trim();
        String email = edtEmail.getText().toString().trim();
        String description = edtDescription.getText().toString().trim();
        boolean valid = true;
        if (scheduleName.isEmpty()) {
            edtScheduleName.setError(getString(R.string.required_field));
            valid = false;
        }
        if (name.isEmpty()) {
            tilName.setError(getString(R.string.required_field));
            valid = false;
        }
        if (description.isEmpty()) {
            edtDescription.setError(getString(R.string.required_field));
            valid = false;
        }
        if (!email.isEmpty() && !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            tilEmail.setError(getString(R.string.invalid_email));
            valid = false;
        }
        if (!valid) {
            Toast.makeText(getActivity(), R.string.required_fields, Toast.LENGTH_LONG).show();
            return;
        }

        String content = description + "\n" + "Reporte realizado por: " + name + "\n";
        if (!email.isEmpty()) {
            content = content + "Correo: " + email;
        }
        try {
            Message message = createMessage(scheduleName, content);
            new SendMailTask().execute(message);
        } catch (MessagingException | IOException e) {
            Log.e(TAG, "could not build the report", e);
            Toast.makeText(getActivity(), R.string.report_failed, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The text goes first, then each chosen image as an attachment.
     */
    private Message createMessage(String subject, String content) throws MessagingException, IOException {
        Message message = new MimeMessage(FragReporte.createSessionObject());
        message.setFrom(new InternetAddress(username, "Reporte App"));
        message.addRecipient(Message.RecipientType.TO, new InternetAddress(REPORTS_ADDRESS));
        message.setSubject(subject);
        Multipart multipart = new MimeMultipart();
        MimeBodyPart text = new MimeBodyPart();
        text.setText(content);
        multipart.addBodyPart(text);
        for (Uri image : new Uri[]{imageOne, imageTwo}) {
            if (image != null) {
                multipart.addBodyPart(createAttachment(image));
            }
        }
        message.setContent(multipart);
        return message;
    }

    private MimeBodyPart createAttachment(Uri image) throws MessagingException, IOException {
        String type = getActivity().getContentResolver().getType(image);
        InputStream stream = getActivity().getContentResolver().openInputStream(image);
        MimeBodyPart attachment = new MimeBodyPart();
        try {
            attachment.setDataHandler(new DataHandler(new ByteArrayDataSource(stream,
                    type != null ? type : "image/*")));
        } finally {
            stream.close();
        }
        attachment.setFileName(image.getLastPathSegment());
        return attachment;
    }

    private void clearForm() {
        if (edtScheduleName.isEnabled()) {
            edtScheduleName.setText("");
        }
        edtName.setText("");
        edtEmail.setText("");
        edtDescription.setText("");
        imageOne = null;
        imageTwo = null;
        showImages();
    }

    private class SendMailTask extends AsyncTask<Message, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            progressDialog = new MaterialDialog.Builder(getActivity())
                    .title(R.string.sending_report)
                    .content(R.string.please_wait)
                    .progress(true, 0)
                    .cancelable(false)
                    .show();
        }

        @Override
        protected Boolean doInBackground(Message... messages) {
            try {
                Transport.send(messages[0]);
                return true;
            } catch (MessagingException e) {
                Log.e(TAG, "the report was not sent", e);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean sent) {
            progressDialog.dismiss();
            if (!isAdded()) {
                return;
            }
            if (sent) {
                Toast.makeText(getActivity(), R.string.report_sent, Toast.LENGTH_LONG).show();
                if (ApplicationController.getInstance().getAuthenticationData().isAuthenticated()) {
                    new UserOptionsController(getActivity()).makeAReport();
                }
                clearForm();
            } else {
                Toast.makeText(getActivity(), R.string.report_failed, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }
}
