package rfh.sa.yoviajo.utilities.services;

import android.content.Context;
import android.content.Intent;
import android.text.InputType;
import android.util.Log;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rfh.sa.yoviajo.activities.LoginActivity;
import rfh.sa.yoviajo.model.AuthenticationData;
import rfh.sa.yoviajo.model.Comment;
import rfh.sa.yoviajo.utilities.ApplicationController;

/**
 * Servicio para la manipulación de los comentarios de un horario.
 */
public class CommentsService implements ValueEventListener {

    private static final String TAG = "comments_service";
    /**
     * This is the format of the "date" string in the JSON comments; Firebase comments use
     * milliseconds instead.
     */
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private SimpleDateFormat mSmallDateFormat = new SimpleDateFormat("dd MMM yyyy");
    private Context mContext;
    private JSONArray mCommentsArray;
    private DatabaseReference firebase;
    private MaterialDialog mCurrentDialog;
    private DatabaseReference commentsRef;

    private boolean calificado;

    /**
     * Datos de la autenticación actual
     */
    private AuthenticationData mAuthenticationData;

    /**
     * Id del horario para el cual se quieren obtener los comentarios
     */
    private int mScheduleId;
    private List<Comment> mComments;

    /**
     * Objeto implementado desde otro actor, para notificar cuando los comentarios hayan sido obtenidos.
     */
    private CommentsListener mListener;

    /**
     * Constructor de la clase.
     *
     * @param context
     */
    public CommentsService(Context context) {
        mContext = context;
        mAuthenticationData = ApplicationController.getInstance().getAuthenticationData();
    }

    /**
     * Hace el request asincrono para obtener los comentarios de un
     * horario especifico.
     *
     * @param listener
     * @param scheduleId
     */
    public void getCommentsAsync(CommentsListener listener, int scheduleId) {
        // The list, schedule id and listener must all be set before the Firebase listener is
        // attached, because onDataChange uses all three. Each call attaches a new listener.
        // cleanUp detaches only the reference from the latest call.
        mComments = new ArrayList<>();
        mScheduleId = scheduleId;
        mListener = listener;
        // Avisamos que la obtención de comentarios inició
        mListener.onStartLoading();
        // Hacemos el request para obtener los comentarios en firebase
        getCommentsFromFirebase();
    }

    /**
     * Obtiene los comentarios para un horario desde firebase, y les agrega un
     * listener para estar escuchando por los nuevos comentarios que se agreguen.
     */
    private void getCommentsFromFirebase() {
        // Obtenemos la referencia a la sección de comentarios
        commentsRef = FirebaseDatabase.getInstance()
                .getReference()
                .child("comments")
                .child(String.valueOf(mScheduleId));
        // Agregamos el listener para estar observando los cambios
        commentsRef.addValueEventListener(this);
    }

    /**
     * Same steps as onDataChange, except that nothing is reported when the node is empty.
     */
    public void onDataChangex(DataSnapshot dataSnapshot) {
        if (dataSnapshot.getValue() != null) {
            mComments.clear();
            // Parseamos lo que llega de firebase
            List<Comment> commentsFromFirebase = parseCommentsFromFirebase(dataSnapshot);
            // Mezclamos los resultados con los que tenemos
            mComments.addAll(commentsFromFirebase);
            // Obtenemos los comentarios que sean hijas de otros comentarios
            List<Comment> childComments = getChildComments(mComments);
            // Obtenemos los comentarios que sean padre
            List<Comment> parentComments = getParentComments(mComments);
            // Ordenamos los comentarios padre
            Collections.sort(parentComments, new ParentCommentComparator());
            // Ordenamos los comentarios hijos
            Collections.sort(childComments, new ParentCommentComparator());
            // Ya que tenemos los comentarios ordenados, hacemos una mezcla para que
            // los comentarios del mismo padre vayan juntos
            List<Comment> allComments = putChildsOnParents(childComments, parentComments);

            mListener.onLoadFinished(allComments);
        }
    }
    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        // This is a value listener, so it receives the whole comment node on every change. The
        // list is cleared first so that each snapshot replaces the previous contents instead of
        // appending to them.
        if (dataSnapshot.getValue() != null) {
            mComments.clear();
            // Parseamos lo que llega de firebase
            List<Comment> commentsFromFirebase = parseCommentsFromFirebase(dataSnapshot);
            // Mezclamos los resultados con los que tenemos
            mComments.addAll(commentsFromFirebase);
            // Obtenemos los comentarios que sean hijas de otros comentarios
            List<Comment> childComments = getChildComments(mComments);
            // Obtenemos los comentarios que sean padre
            List<Comment> parentComments = getParentComments(mComments);
            // Ordenamos los comentarios padre
            Collections.sort(parentComments, new ParentCommentComparator());
            // Ordenamos los comentarios hijos
            Collections.sort(childComments, new ParentCommentComparator());
            // Ya que tenemos los comentarios ordenados, hacemos una mezcla para que
            // los comentarios del mismo padre vayan juntos
            List<Comment> allComments = putChildsOnParents(childComments, parentComments);

            // The listener may be called many times: once on attach and again after every change
            // under the schedule's comments.
            mListener.onLoadFinished(allComments);
        } else {
            // Notificamos al actor que escucha por los cambios de los comentarios
            mListener.onLoadFinished(mComments);
        }
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {

    }

    /**
     * Coloca las listas que son hijas de otros comentarios, dentro de la posición al padre
     *
     * @param childComments
     * @param parentComments
     * @return
     */
    private List<Comment> putChildsOnParents(List<Comment> childComments, List<Comment> parentComments) {
        // Estas comentarios son los resultados finales
        List<Comment> allComments = new ArrayList<>();
        // Colocamos todos los padres al inicio
        allComments.addAll(parentComments);
        // Ahora recorremos los hijos para poder colocarlos a un lado del padre
        // correspondiente
        for (int i = 0; i < childComments.size(); i++) {
            // Hijo
            Comment child = childComments.get(i);
            // Recorremos al padre para saber donde colocar al hijo
            for (int j = 0; j < allComments.size(); j++) {
                Comment comment = allComments.get(j);
                // Si es hijo, no puede ser padre
                if (comment.isChildComment) {
                    continue;
                }

                // Ahora tenemos que tener en cuenta ya sea que el comentario tenga el nuevo
                // formato o el formato anterior
                if (comment.isFromFirebase) {
                    // Es de firebase comparamos los key
                    if (child.parentKey != null && child.parentKey.equals(comment.key)) {
                        // Each reply goes directly after its parent. Replies arrive newest first,
                        // so later insertions push earlier ones down, and under each parent the
                        // replies end up oldest first. For example, parent P with replies R1 at
                        // 11:00 and R2 at 10:00 is sorted to [R1, R2]. It becomes [P, R1] and then
                        // [P, R2, R1].
                        allComments.add(j + 1, child);
                        break;
                    }
                } else {
                    // Comparamos con el parent id
                    if (comment.id == child.parent) {
                        allComments.add(j + 1, child);
                        break;
                    }
                }
            }
        }

        return allComments;
    }

    /**
     * Obtiene los comentarios que van a fungir como padres.
     *
     * @param comments
     * @return
     */
    private List<Comment> getParentComments(List<Comment> comments) {
        List<Comment> parentComments = new ArrayList<>();
        int size = comments.size();
        for (int i = 0; i < size; i++) {
            Comment comment = comments.get(i);
            if (!comment.isChildComment) {
                parentComments.add(comment);
            }
        }
        return parentComments;
    }

    /**
     * Obtiene solo los comentarios que son hijos de otros comentarios.
     *
     * @param comments
     * @return
     */
    private List<Comment> getChildComments(List<Comment> comments) {
        List<Comment> childComments = new ArrayList<>();
        int size = comments.size();
        for (int i = 0; i < size; i++) {
            Comment comment = comments.get(i);
            if (comment.isChildComment) {
                childComments.add(comment);
            }
        }
        return childComments;
    }

    /**
     * Parsea la respuesta del request que se hizo y retorna una lista
     * con los objetos de cada comentario.
     *
     * @param comments
     * @return
     */
    private List<Comment> parseComments(JSONArray comments) {
        // Resultados
        List<Comment> commentsList = new ArrayList<>();
        // Tamaño de la respuesta del request
        int size = comments.length();

        // A failure on any element ends the loop. The comments parsed before it are returned and
        // the rest are dropped.
        int i = 0;
        try {
            // Iteramos cada comentario
            for (i = 0; i < size; i++) {
                // Objeto de JSON del comentario en esa posicion
                JSONObject commentJson = comments.getJSONObject(i);
                // Obtenemos los datos necesarios, y los parseamos
                Comment comment = new Comment(
                        commentJson.getInt("id"),
                        commentJson.getString("name"),
                        commentJson.getString("content"),
                        mDateFormat.parse(commentJson.getString("date")),
                        commentJson.getInt("parent")
                );
                // In this JSON format, a parent of 0 marks a top-level comment.
                comment.isChildComment = comment.parent != 0;
                // Agregamos el comentario a la lista de resultados
                commentsList.add(comment);
            }
        } catch (JSONException e) {
            Log.i(TAG, "error parsing comments");
        } catch (ParseException e) {
            Log.i(TAG, "error parsing comments");
        }

        return commentsList;
    }

    /**
     * Parsea todos los comentarios que llegan desde firebase.
     *
     * @param dataSnapshot la instantanea de los resultados
     * @return
     */
    private List<Comment> parseCommentsFromFirebase(DataSnapshot dataSnapshot) {
        List<Comment> comments = new ArrayList<>();
        if (dataSnapshot.getValue() != null) {
            // Para cada hijo, parseamos sus datos
            for (DataSnapshot comment : dataSnapshot.getChildren()) {
                // Objeto para guardar la informacion
                Comment cm = new Comment();
                // Guardamos la key
                cm.id = 0;
                cm.key = comment.getKey();
                // Guardamos el contenido
                cm.content = comment.child("content").getValue(String.class);
                // Guardamos la imagen del autor
                cm.authorProfileImageUrl = comment.child("authorImage").getValue(String.class);
                // Indicamos que el comentario es de firebase
                cm.isFromFirebase = true;
                // Obtenemos el nombre del autor
                cm.autorName = comment.child("authorName").getValue(String.class);
                // Guardamos la fecha del comentario
                cm.date = new Date(comment.child("date").getValue(Long.class));
                // Ahora tiene que tenenr o no parent
                if (comment.hasChild("parent")) {
                    // Indicamos que es comentario hijo
                    cm.isChildComment = true;

                    // The type of "parent" decides which field is filled. A String is the push key
                    // of a Firebase parent, as written by the reply path. A number is the id of a
                    // parent that has no key. Any "parent" child, whatever its type, marks the
                    // comment as a reply.
                    if (comment.child("parent").getValue() instanceof String) {
                        cm.parentKey = comment.child("parent").getValue(String.class);
                    } else {
                        cm.parent = comment.child("parent").getValue(Integer.class);
                    }
                } else {
                    // Comentario padre
                    cm.isChildComment = false;
                }
                // Obtenemos el id del usuario que comento
                if (comment.hasChild("userId")) {
                    // authorId stays null when "userId" is absent. Voting and reply notifications
                    // depend on it.
                    cm.authorId = comment.child("userId").getValue(String.class);
                }
                //Consultamos si tiene valoraciones
                if (comment.child("approves").getValue() == null)
                    cm.approves = 0;
                else
                    cm.approves = comment.child("approves").getValue(Integer.class);

                if (comment.child("disapproves").getValue() == null)
                    cm.disapproves = 0;
                else
                    cm.disapproves = comment.child("disapproves").getValue(Integer.class);

                comments.add(cm);
            }
        }
        return comments;
    }

    /**
     * Muestra un dialogo para crear un comentario sobre un horario
     * especifico.
     */
    public void showDialogCreateComment() {
        // Actualizamos la autenticación
        mAuthenticationData = ApplicationController.getInstance().getAuthenticationData();
        // Si habia un diálogo abierto, debemos destruirlo.
        if (mCurrentDialog != null && mCurrentDialog.isShowing()) {
            // Only one comment dialog is kept open at a time. The reply dialog below is not stored
            // in mCurrentDialog and is not dismissed here.
            mCurrentDialog.dismiss();
        }
        // Si esta aulenticado mostramos comenzar
        if (mAuthenticationData.isAuthenticated()) {
            mCurrentDialog = new MaterialDialog.Builder(mContext)
                    .title("Comentar")
                    .positiveText("Comentar")
                    .negativeText("Cancelar")
                    .inputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_LONG_MESSAGE)
                    .inputRange(5, 300)
                    .input("Escribe un comentario", "", false, new MaterialDialog.InputCallback() {
                        @Override
                        public void onInput(MaterialDialog dialog, CharSequence input) {
                            String message = input.toString().trim();
                            saveCommentForAuthenticated(message);
                        }
                    })
                    .show();
        } else {
            // Para comentar se debe de iniciar sesion
            mCurrentDialog = new MaterialDialog.Builder(mContext)
                    .title("Inicio de sesión requerido")
                    .content("Para comentar es necesario que inicies sesión.")
                    .autoDismiss(true)
                    .positiveText("Iniciar Sesión")
                    .negativeText("Cancelar")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            Intent intent = new Intent(mContext, LoginActivity.class);
                            mContext.startActivity(intent);
                        }
                    })
                    .show();
        }

    }

    /**
     * Muestra un dialogo para crear un comentario como respuesta de otro comentario, respondiendo
     * sobre un horario especifico.
     *
     * @param parentComment
     */
    public void showDialogCreateComment(final Comment parentComment) {
        // Actualizamos la autenticación
        mAuthenticationData = ApplicationController.getInstance().getAuthenticationData();
        // Si esta aulenticado mostramos comenzar
        if (mAuthenticationData.isAuthenticated()) {
            new MaterialDialog.Builder(mContext)
                    .title("Responder a " + parentComment.autorName)
                    .positiveText("Comentar")
                    .negativeText("Cancelar")
                    .inputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_LONG_MESSAGE)
                    .inputRange(5, 500)
                    .input("Escribe un comentario", "", false, new MaterialDialog.InputCallback() {
                        @Override
                        public void onInput(MaterialDialog dialog, CharSequence input) {
                            String message = input.toString().trim();
                            saveCommentForAuthenticated(message, parentComment);
                        }
                    })
                    .show();
        } else {
            // Para comentar se debe de iniciar sesion
            new MaterialDialog.Builder(mContext)
                    .title("Inicio de sesión requerido")
                    .content("Para comentar es necesario que inicies sesión.")
                    .autoDismiss(true)
                    .positiveText("Iniciar Sesión")
                    .negativeText("Cancelar")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            Intent intent = new Intent(mContext, LoginActivity.class);
                            mContext.startActivity(intent);
                        }
                    })
                    .show();
        }
    }

    /**
     * Se encarga de guardar un comentario para un usuario que ya ha
     * iniciado sesión.
     *
     * @param message
     */
    private void saveCommentForAuthenticated(String message) {
        // Solo guardaremos el mensaje si no el vacío
        if (!message.isEmpty()) {
            // Authentication is read again because it may have changed while the dialog was open.
            // When the user is no longer signed in, nothing is saved and no message is shown.
            AuthenticationData authenticationData = ApplicationController.getInstance().getAuthenticationData();
            if (authenticationData.isAuthenticated()) {
                // Obtenemos la instancia de firebase
                final DatabaseReference firebaseRef = FirebaseDatabase.getInstance().getReference();
                // Obtenemos la referencia al nodo de todos los comentarios
                DatabaseReference commentsRef = firebaseRef.child("comments").child(String.valueOf(mScheduleId));
                // Obtenemos la referencia al nodo inidicador de los comentarios de usuarios
                DatabaseReference userCommentsRef = firebaseRef
                        .child("users")
                        .child(authenticationData.getUserId())
                        .child("yoviajodata")
                        .child("user_comments");
                // Ahora obtenemos la data necesario para el comentario
                Map<String, Object> commentData = new HashMap<>();
                commentData.put("userId", authenticationData.getUserId());
                commentData.put("authorName", authenticationData.getUserName());
                commentData.put("authorImage", authenticationData.getUserImageUrl());
                // The server fills in its own time in epoch milliseconds, which is why
                // parseCommentsFromFirebase reads "date" as a Long.
                commentData.put("date", ServerValue.TIMESTAMP);
                commentData.put("content", message.toString());
                // Hacemos el request para agregarlo
                DatabaseReference newComment = commentsRef.push();
                newComment.setValue(commentData);
                // Ahora agregamos el indicador del comentario del usuario
                // indica a qué horario pertenece el comentario
                Map<String, Object> commentDataForUser = new HashMap<>();
                // El horario al a cual pertenece el comentario
                commentDataForUser.put("schedule_id", mScheduleId);
                // Se guarda bajo el key del nuevo comentario
                userCommentsRef.child(newComment.getKey()).setValue(commentDataForUser);
                // Damos puntos de gamificación al usuario
                final DatabaseReference gamificationRef = firebaseRef.child("gamification").child(authenticationData.getUserId());
                gamificationRef.addListenerForSingleValueEvent(new ValueEventListener() {
                    int tempTotal;

                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        // A missing counter starts at 1. Otherwise the value read once is written
                        // back plus one.
                        if (dataSnapshot.child("makeComment").getValue() == null) {
                            gamificationRef.child("makeComment").setValue(1);

                        } else {
                            tempTotal = dataSnapshot.child("makeComment").getValue(Integer.class);
                            tempTotal++;
                            gamificationRef.child("makeComment").setValue(tempTotal);
                        }

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
                // Y puntaje al apodo del usuario (por cada comentario, 25)
                final DatabaseReference nicknamesRef = firebaseRef.child("nicknames").child(authenticationData.getUserId());
                nicknamesRef.addListenerForSingleValueEvent(new ValueEventListener() {
                    int temTotal;

                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        // Each comment adds 25 to the author's totalScore, and a missing score
                        // starts at 25.
                        if (dataSnapshot.child("totalScore").getValue() == null) {

                            nicknamesRef.child("totalScore").setValue(25);

                        } else {
                            temTotal = dataSnapshot.child("totalScore").getValue(Integer.class);
                            temTotal += 25;
                            nicknamesRef.child("totalScore").setValue(temTotal);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
                // This is shown as soon as the writes are issued, before the server has confirmed
                // any of them.
                Toast.makeText(mContext, "Gracias por tu opinión!", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(mContext, "El mensaje no puede estar vacío", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Se encarga de guardar un comentario para un usuario que ya ha
     * iniciado sesión, para responder de un comentario.
     *
     * @param message
     * @param parentComment
     */
    private void saveCommentForAuthenticated(String message, Comment parentComment) {
        // Solo guardaremos el mensaje si no el vacío
        if (!message.isEmpty()) {
            AuthenticationData authenticationData = ApplicationController.getInstance().getAuthenticationData();
            if (authenticationData.isAuthenticated()) {
                // Obtenemos la instancia de firebase
                final DatabaseReference firebaseRef = FirebaseDatabase.getInstance().getReference();
                // Obtenemos la referencia al nodo de todos los comentarios
                DatabaseReference commentsRef = firebaseRef.child("comments").child(String.valueOf(mScheduleId));
                // Obtenemos la referencia al nodo inidicador de los comentarios de usuarios
                DatabaseReference userCommentsRef = firebaseRef
                        .child("users")
                        .child(authenticationData.getUserId())
                        .child("yoviajodata")
                        .child("user_comments");
                // Ahora obtenemos la data necesario para el comentario
                Map<String, Object> commentData = new HashMap<>();
                commentData.put("userId", authenticationData.getUserId());
                commentData.put("authorName", authenticationData.getUserName());
                commentData.put("authorImage", authenticationData.getUserImageUrl());
                commentData.put("date", ServerValue.TIMESTAMP);
                commentData.put("content", message.toString());

                // Si el padre es un comentario de firebase, entonces guardamos el key de ese padre
                if (parentComment.isFromFirebase) {
                    commentData.put("parent", parentComment.key);
                } else {
                    // Guardamos simplemente el id del padre
                    commentData.put("parent", parentComment.id);
                }

                // Hacemos el request para agregarlo
                DatabaseReference newComment = commentsRef.push();
                newComment.setValue(commentData);
                // Ahora agregamos el indicador del comentario del usuario
                // indica a qué horario pertenece el comentario
                Map<String, Object> commentDataForUser = new HashMap<>();
                // El horario al a cual pertenece el comentario
                commentDataForUser.put("schedule_id", mScheduleId);
                // Se guarda bajo el key del nuevo comentario
                userCommentsRef.child(newComment.getKey()).setValue(commentDataForUser);
                // Enviamos una notificación al actor indicandolo de la respuesta.
                if (parentComment.authorId != null && !parentComment.authorId.isEmpty() && !parentComment.authorId.equals(authenticationData.getUserId())) {
                    // Payload contiene el id del horario en el que se comento, y el mensaje de la notificación
                    String payload = "{\"schedule\":" + mScheduleId + ",\"message\":" + JSONObject.quote(authenticationData.getUserName() + " ha respondido tu comentario en Yo Viajo") + "}";
                    ApplicationController.getInstance().sendNotification(parentComment.authorId, payload);
                }
                // Damos puntos de gamificación al usuario
                final DatabaseReference gamificationRef = firebaseRef.child("gamification").child(authenticationData.getUserId());
                gamificationRef.addListenerForSingleValueEvent(new ValueEventListener() {
                    int tempTotal;

                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        if (dataSnapshot.child("makeComment").getValue() == null) {
                            gamificationRef.child("makeComment").setValue(1);

                        } else {
                            tempTotal = dataSnapshot.child("makeComment").getValue(Integer.class);
                            tempTotal++;
                            gamificationRef.child("makeComment").setValue(tempTotal);
                        }

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });

                // Y puntaje al apodo del usuario (por cada comentario, 25)
                final DatabaseReference nicknamesRef = firebaseRef.child("nicknames").child(authenticationData.getUserId());
                nicknamesRef.addListenerForSingleValueEvent(new ValueEventListener() {
                    int temTotal;

                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        if (dataSnapshot.child("totalScore").getValue() == null) {

                            nicknamesRef.child("totalScore").setValue(25);

                        } else {
                            temTotal = dataSnapshot.child("totalScore").getValue(Integer.class);
                            temTotal += 25;
                            nicknamesRef.child("totalScore").setValue(temTotal);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });

                Toast.makeText(mContext, "Gracias por tu opinión!", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(mContext, "El mensaje no puede estar vacío", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Aprobacion de comentario seleccionado.
     *
     * @param comment
     */
    public void approveCommentSelected(final Comment comment, final ValidateCommentsListener listener) {

        firebase = FirebaseDatabase.getInstance().getReference();
        // Votes live under ratingComments/{schedule}/{comment key}/{user id}. Approve and
        // disapprove check the same node, so a user gets one vote per comment, in either
        // direction.
        final DatabaseReference commentsRef = firebase.child("ratingComments").child(String.valueOf(mScheduleId)).child(comment.key);
        commentsRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // The vote counts as new only when this user has no entry yet. The user id comes
                // from the authentication data read at construction or by the last
                // showDialogCreateComment call; it is not re-read here.
                if (dataSnapshot.child(mAuthenticationData.getUserId()).getValue() == null) {
                    // Points go to the comment's author, so comment.authorId and comment.key must
                    // be set. Only comments read from Firebase with a "userId" child have both.
                    final DatabaseReference firebaseApprove = firebase.child("gamification").child(comment.authorId);
                    firebaseApprove.addListenerForSingleValueEvent(new ValueEventListener() {
                        int tempScore;

                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {

                            if (dataSnapshot.child("commentApproved").getValue() != null) {
                                tempScore = dataSnapshot.child("commentApproved").getValue(Integer.class);
                                tempScore++;
                                firebaseApprove.child("commentApproved").setValue(tempScore);
                            } else {
                                firebaseApprove.child("commentApproved").setValue(1);
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });

                    final DatabaseReference firebaseNicknames = firebase.child("nicknames").child(comment.authorId);
                    firebaseNicknames.addListenerForSingleValueEvent(new ValueEventListener() {
                        int tempScore;

                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {

                            if (dataSnapshot.child("totalScore").getValue() == null) {
                                // Each approval adds 5 to the author's totalScore, and a missing
                                // score starts at 5.
                                firebaseNicknames.child("totalScore").setValue(5);
                            } else {
                                tempScore = dataSnapshot.child("totalScore").getValue(Integer.class);
                                tempScore += 5;
                                firebaseNicknames.child("totalScore").setValue(tempScore);
                            }

                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });

                    final DatabaseReference firebaseComments = firebase.child("comments").child(String.valueOf(mScheduleId)).child(comment.key);
                    firebaseComments.addListenerForSingleValueEvent(new ValueEventListener() {
                        int tempTotal;

                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {

                            if (dataSnapshot.child("approves").getValue() == null) {

                                firebaseComments.child("approves").setValue(1);

                            } else {
                                tempTotal = dataSnapshot.child("approves").getValue(Integer.class);
                                tempTotal++;
                                firebaseComments.child("approves").setValue(tempTotal);
                            }

                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });

                    // The vote marker is written without waiting for the three counter updates
                    // above. false tells the caller the vote was new, and true (below) that the
                    // user had already voted.
                    commentsRef.child(mAuthenticationData.getUserId()).child("action").setValue("approve");
                    listener.commentIsQualified(false);
                } else {
                    Toast.makeText(mContext, "Ya ha calificado este comentario", Toast.LENGTH_SHORT).show();
                    listener.commentIsQualified(true);
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Desaprobacion de un comentario seleccionado.
     *
     * @param comment
     */
    public void disapproveCommentSelected(final Comment comment, final ValidateCommentsListener listener) {

        firebase = FirebaseDatabase.getInstance().getReference();
        final DatabaseReference commentsRef = firebase.child("ratingComments").child(String.valueOf(mScheduleId)).child(comment.key);
        commentsRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if (dataSnapshot.child(mAuthenticationData.getUserId()).getValue() == null) {
                    final DatabaseReference firebaseDisapprove = firebase.child("gamification").child(comment.authorId);
                    firebaseDisapprove.addListenerForSingleValueEvent(new ValueEventListener() {
                        int tempScore;

                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {

                            if (dataSnapshot.child("commentDisapproved").getValue() != null) {
                                tempScore = dataSnapshot.child("commentDisapproved").getValue(Integer.class);
                                tempScore++;
                                firebaseDisapprove.child("commentDisapproved").setValue(tempScore);
                            } else {
                                firebaseDisapprove.child("commentDisapproved").setValue(1);
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });

                    final DatabaseReference firebaseNicknames = firebase.child("nicknames").child(comment.authorId);
                    firebaseNicknames.addListenerForSingleValueEvent(new ValueEventListener() {
                        int tempScore;

                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {

                            if (dataSnapshot.child("totalScore").getValue() == null) {
                                // Each disapproval subtracts 5, so a missing score starts at -5
                                // and the score can go negative.
                                firebaseNicknames.child("totalScore").setValue(-5);
                            } else {
                                tempScore = dataSnapshot.child("totalScore").getValue(Integer.class);
                                tempScore -= 5;
                                firebaseNicknames.child("totalScore").setValue(tempScore);
                            }

                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });

                    final DatabaseReference firebaseComments = firebase.child("comments").child(String.valueOf(mScheduleId)).child(comment.key);
                    firebaseComments.addListenerForSingleValueEvent(new ValueEventListener() {
                        int tempTotal;

                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {

                            if (dataSnapshot.child("disapproves").getValue() == null) {

                                firebaseComments.child("disapproves").setValue(1);

                            } else {
                                tempTotal = dataSnapshot.child("disapproves").getValue(Integer.class);
                                tempTotal++;
                                firebaseComments.child("disapproves").setValue(tempTotal);
                            }

                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });

                    commentsRef.child(mAuthenticationData.getUserId()).child("action").setValue("disapprove");
                    listener.commentIsQualified(false);
                } else {
                    Toast.makeText(mContext, "Ya ha calificado este comentario", Toast.LENGTH_SHORT).show();
                    listener.commentIsQualified(true);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Se encarga de limpiar las referencias de firebase del servicio.
     */
    public void cleanUp() {
        // Stops the live updates started by getCommentsAsync. Without this call the listener keeps
        // firing for as long as the reference is held.
        if (commentsRef != null) {
            commentsRef.removeEventListener(this);
        }
    }

    /**
     * Compara y ordena los comentarios por fecha, del más reciente al más antiguo.
     */
    private static class ParentCommentComparator implements Comparator<Comment> {

        @Override
        public int compare(Comment comment1, Comment comment2) {
            // Orders newest first: the later date sorts ahead. For example, with A at 10:00 and B
            // at 11:00, compare(A, B) is positive and B comes first. Equal dates give 0.
            return comment2.date.compareTo(comment1.date);
        }
    }

}
