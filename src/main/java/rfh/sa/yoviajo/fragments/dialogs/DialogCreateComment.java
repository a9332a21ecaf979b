/*
 * Collects a name and text for a new comment on a post, or a reply to an existing one, and writes
 * it to Firebase. The factory methods put the post id and any parent into the fragment arguments,
 * onCreate reads them back into fields, and onViewCreated wires the send and close buttons.
 * Sending checks that both fields are filled, looks up an email from the device's accounts, locks
 * the buttons and pushes the comment under the post's node. The parent is stored either as a
 * Firebase key or as a numeric id, depending on where the parent comment came from.
 */
package rfh.sa.yoviajo.fragments.dialogs;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import rfh.sa.yoviajo.R;
import rfh.sa.yoviajo.model.Comment;
import rfh.sa.yoviajo.utilities.ApplicationController;

public class DialogCreateComment extends DialogFragment {

    /**
     * Chooses whether the reply stores mParentKey or mParentCommentId as its parent.
     */
    private boolean mParentIsFromFirebase = false;
    private String mParentKey;
    private int mPostId, mParentCommentId;
    /**
     * False for a top-level comment; then no parent field is written.
     */
    private boolean hasParent = false;
    private boolean mIsSendingData;
    private Button mButtonSendData, mButtonCloseDialog;
    private EditText mEditTextName, mEditTextContent;
    private TextView mTitleTextView;
    /**
     * Defaults to empty so the title check works when there is no parent.
     */
    private String mAuthorName = "";
    private ProgressBar mProgressBarSending;


    /**
     * Creates a top-level comment dialog; only the post id is passed.
     */
    public static DialogCreateComment newInstance(int postId){
        DialogCreateComment newDialog = new DialogCreateComment();
        Bundle arguments = new Bundle();
        arguments.putInt("postId", postId);
        newDialog.setArguments(arguments);
        return newDialog;
    }

    /**
     * parentComment must not be null. A Firebase parent is identified by its key. Otherwise the
     * comment's own id is stored as parentId.
     */
    public static DialogCreateComment newInstance(int postId, Comment parentComment){
        DialogCreateComment newDialog = new DialogCreateComment();
        Bundle arguments = new Bundle();
        if (parentComment.isFromFirebase){
            arguments.putString("parentKey", parentComment.key);
            arguments.putString("authorName", parentComment.autorName);
        } else{
            //comment is a json
            arguments.putString("authorName", parentComment.autorName);
            arguments.putInt("parentId", parentComment.id);
        }
        arguments.putInt("postId", postId);
        newDialog.setArguments(arguments);
        return newDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        mPostId = arguments.getInt("postId");

        // parentKey is checked first, so a Firebase parent wins if both keys were present.
        if (arguments.containsKey("parentKey")){
            mParentIsFromFirebase = true;
            mParentKey = arguments.getString("parentKey");
            hasParent = true;
            mAuthorName = arguments.getString("authorName");
        } else{
            if (arguments.containsKey("parentId")){
                mParentIsFromFirebase = false;
                mParentCommentId = arguments.getInt("parentId");
                hasParent = true;
                mAuthorName = arguments.getString("authorName");
            } else{
                Log.i("dialog create comment", "no parent");
            }
        }
        // Removes the window title bar; the layout has its own title view.
        setStyle(STYLE_NO_TITLE, getTheme());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.comment_create_dialog, container);
        mTitleTextView = (TextView) rootView.findViewById(R.id.textViewDialogTitle);
        mEditTextName = (EditText) rootView.findViewById(R.id.comment_name);
        mEditTextContent = (EditText) rootView.findViewById(R.id.comment_content);
        mButtonSendData = (Button) rootView.findViewById(R.id.positive_button);
        mProgressBarSending = (ProgressBar) rootView.findViewById(R.id.pgb_comment);
        mButtonCloseDialog = (Button) rootView.findViewById(R.id.negative_button);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The title is only replaced for replies whose parent author name is non-empty.
        if (hasParent && !mAuthorName.isEmpty()){
            mTitleTextView.setText("Responder a " + mAuthorName);
        }

        mButtonSendData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //validate comment data
                String name = mEditTextName.getText().toString().trim();
                String content = mEditTextContent.getText().toString().trim();

                if (name == null || name.isEmpty()){
                    mEditTextName.setError(getString(R.string.required_field));
                    return;
                }

                if (content == null || content.isEmpty()){
                    mEditTextContent.setError(getString(R.string.required_field));
                    return;
                }

                // Old errors are cleared only once both fields pass.
                mEditTextName.setError(null);
                mEditTextContent.setError(null);

                String email = getUserEmail();

                if (ApplicationController.getInstance().checkInternetConnection()){
                    // Both buttons are locked so the comment cannot be sent twice or the dialog
                    // closed halfway; the dialog is dismissed by sendDataToFirebase.
                    mButtonCloseDialog.setClickable(false);
                    mButtonCloseDialog.setEnabled(false);
                    mButtonSendData.setClickable(false);
                    mButtonSendData.setEnabled(false);
                    mButtonSendData.setText(getString(R.string.sending));
                    //send data to the server
                    sendDataToFirebase(name, content, email);
                }else{
                    // When offline the dialog stays open and the typed text is kept, so the user
                    // can try again.
                    Toast newToast = Toast.makeText(getActivity(), getString(R.string.must_have_internet_to_comment), Toast.LENGTH_SHORT);
                    newToast.show();
                }

            }
        });


        mButtonCloseDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancels queued requests tagged create_comment only while mIsSendingData is set,
                // then closes.
                if (mIsSendingData){
                    ApplicationController.getInstance().cancelPendingRequests("create_comment");
                }
                dismiss();
            }
        });

        // An outside tap does not close the dialog, so typed text is not lost by accident.
        getDialog().setCanceledOnTouchOutside(false);

    }


    /**
     * Writes under comments/<postId> with a generated push key. Example: a reply to a JSON comment
     * with id 42 stores parent as the number 42, while a reply to a Firebase comment stores the
     * parent's string key, so readers of this node must accept both types.
     */
    private void sendDataToFirebase(String name, String content, String email){

        Map<String, Object> commentData = new HashMap<>();
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference().child("comments").child(String.valueOf(mPostId));


        if (hasParent){
            if (mParentIsFromFirebase){
                commentData.put("parent", mParentKey);
            } else{
                //parent comes from json database
                commentData.put("parent", mParentCommentId);
            }
        }

        // The placeholder is replaced by the server's own time when the write is applied, so
        // device clock errors do not affect the date.
        commentData.put("date", ServerValue.TIMESTAMP);
        commentData.put("content", content);
        commentData.put("authorName", name);
        commentData.put("email", email);

        // The write is not awaited: the success toast and dismiss follow at once, whatever the
        // write's outcome.
        ref.push().setValue(commentData);
        Toast newToast = Toast.makeText(getActivity(), getString(R.string.comment_send), Toast.LENGTH_LONG);
        newToast.show();
        dismiss();


    }


    private void sendData(final String name, final String content, final String email, final int postId, final int parentId){

        StringRequest request = new StringRequest(Request.Method.POST,
                "http://blog.example/api/?json=submit_comment", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.i("comment_dialog", "Comentario Enviado con exito");
                mIsSendingData = false;
                Toast newToast = Toast.makeText(getActivity(), getString(R.string.comment_send), Toast.LENGTH_LONG);
                newToast.show();
                dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.i("comment_dialog", "Error enviando el comentario");
                mIsSendingData = false;
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("post_id", String.valueOf(postId));
                params.put("name", name);
                params.put("email", email);
                if (parentId != 0){
                    //comment has parent
                    params.put("parent", String.valueOf(parentId));
                }
                params.put("content", content);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type","application/x-www-form-urlencoded");
                return params;
            }
        };
        ApplicationController.getInstance().addToRequestQueue(request, "create_comment");
        mIsSendingData = true;
    }

    /**
     * Returns the first device account whose name matches Android's email address pattern; if none
     * matches or any exception occurs while reading accounts, the fixed fallback address is
     * returned.
     */
    private String getUserEmail(){
        String address = "info@company.example";
        try {
            Pattern emailPattern = Patterns.EMAIL_ADDRESS;
            AccountManager manager = AccountManager.get(getActivity().getApplicationContext());
            Account[] accounts = manager.getAccounts();
            if (accounts.length != 0){
                for (Account account : accounts) {
                    if (emailPattern.matcher(account.name).matches()) {
                        address = account.name;
                        break;
                    }
                }
            }
        } catch (Exception e){
            Log.e("comment_dialog", "failed to get user email");
        }

        return address;
    }
}
