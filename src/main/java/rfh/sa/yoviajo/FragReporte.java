package rfh.sa.yoviajo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import rfh.sa.yoviajo.utilities.ApplicationController;

/**
 * Report form that emails the user's text, and optionally one picked image, over SMTP. An optional
 * "tituloHorario" argument prefills and locks the schedule name.
 */
public class FragReporte extends Fragment {

    //Datos generales
    private final String TAG = "reporte";
    private static final String username = "reportes@horarios.example";
    private static final String password = "SMTP_PASSWORD_PLACEHOLDER";
    /**
     * True from onPreExecute until onPostExecute. onCreateView reads it to show the progress
     * dialog again after a rotation.
     */
    boolean enviando;

    //Datos de la vista y view
    private EditText editNombreHorario;
    private EditText editNombrePersona;
    private EditText editTelefonoPersona;
    private EditText editMensaje;
    private EditText editCorreo;
    private CheckBox checkHorarioIncorrecto;
    private CheckBox checkHorarioNuevo;
    private CheckBox checkUbicacion;
    private CheckBox checkPrecioPasaje;
    private Button btnEnviar;
    private Button btnArchivoAdjunto;
    private TextView tv_attach;
    /**
     * Name of the attached image, kept so the label survives view recreation.
     */
    private String rutaMostrada;

    //Dialogos de mensaje
    ProgressDialog dialogEnviar;

    //Contiene los parametros de la actividad anterior
    private Bundle parametros;

    //Data del archivo adjunto
    private Uri URI = null;
    /**
     * Set only by onActivityResult. A non-null URI is what marks an attachment as picked, and
     * file_path holds its path.
     */
    private int columnindex = 0;
    private String file_path = "";

    private String tituloEvento = null;

    //view
    private View rootView;

    /**
     * False until the first onCreateView. After that it tells a rebuilt view of the retained
     * fragment apart from the first one.
     */
    private boolean instanciaSalvada;

    //Request codes
    private static final int PICK_IMAGE = 100;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        //Obtiene los parametros del activity anterior
        if(getArguments()!=null){
            // Without arguments tituloEvento stays null and the schedule name remains editable.
            parametros = getArguments();
            tituloEvento = parametros.getString("tituloHorario");
        }
        else
            tituloEvento = null;

        instanciaSalvada = false;
        enviando = false;
        rutaMostrada ="";

        setHasOptionsMenu(true);
        // Retaining keeps enviando, rutaMostrada, file_path and the running send task across
        // rotation.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //Infla la vista
        rootView = inflater.inflate(R.layout.frag_reporte, container, false);

        //Enlaza todos los views
        editNombreHorario = (EditText) rootView.findViewById(R.id.editNombreHorario);
        editNombrePersona = (EditText) rootView.findViewById(R.id.editNombre);
        editTelefonoPersona = (EditText) rootView.findViewById(R.id.editTelefono);
        checkHorarioIncorrecto = (CheckBox) rootView.findViewById(R.id.checkHorario);
        checkHorarioNuevo = (CheckBox) rootView.findViewById(R.id.checkHorarioNuevo);
        checkPrecioPasaje = (CheckBox) rootView.findViewById(R.id.checkPrecio);
        checkUbicacion = (CheckBox) rootView.findViewById(R.id.checkDireccion);
        btnEnviar = (Button) rootView.findViewById(R.id.btnEnviar);
        editMensaje = (EditText) rootView.findViewById(R.id.editMensaje);
        editCorreo = (EditText) rootView.findViewById(R.id.editCorreoPersona);
        btnArchivoAdjunto = (Button) rootView.findViewById(R.id.btnAdjuntar);
        tv_attach = (TextView) rootView.findViewById(R.id.tv_attach_id);

        //Para mantener el estado en cambios de orientacion
        if(!instanciaSalvada){
            instanciaSalvada = true;
        }
        else{
            // The old dialog belonged to the destroyed view, so a new one is shown while a send is
            // still running.
            if(enviando){
                //Instancia un nuevo dialog
                dialogEnviar = new ProgressDialog(getActivity());
                //Muestra el dialog de enviar
                dialogEnviar.setTitle(getString(R.string.titulo_dialog_reporte));
                dialogEnviar.setMessage(getString(R.string.mensaje_dialog_reporte));
                dialogEnviar.show();
            }

            // Puts the attachment name back on the rebuilt label.
            tv_attach.setText(rutaMostrada);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //Si se accedio desde el menu de un evento
        if(tituloEvento!=null){
            editNombreHorario.setText(tituloEvento);
            // A schedule name that came from the event is locked so the report stays tied to it.
            editNombreHorario.setEnabled(false); //desabilita el editar
        }

        //Asigna los onclick listener
        btnArchivoAdjunto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                obtenerArchivo();
            }
        });

        btnEnviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enviarDatos();
            }
        });
    }

    //Funcion para obtener la ruta de la imagen
    public void obtenerArchivo() {

        //Genera el intent para abrir la galeria
        Intent intent = new Intent();
        intent.setType("image/*");
        // Picks one image. The result comes back to onActivityResult under PICK_IMAGE.
        intent.setAction(Intent.ACTION_PICK);  //Se obtiene el contenido de la variable y se inicia la actividad
        //el getstring es parte de los recursos y es para poner un mensaje de título

        //Muestra un selector con las apps que pueden atender el intent
        startActivityForResult(Intent.createChooser(intent,getString(R.string.selec_imagen)),PICK_IMAGE);
    }

    //Enviar los datos con el correo o pedirlos en caso de no enviarlos
    public void enviarDatos(){

        //Valida si hay conexion a internet para poder enviar el mensaje
        if(ApplicationController.getInstance().checkInternetConnection()){

            //String de mensajes u observaciones
            String nombreHorario = editNombreHorario.getText().toString();
            String nombrePersona = editNombrePersona.getText().toString();
            String telefonoPersona = editTelefonoPersona.getText().toString();
            String correoPersona = editCorreo.getText().toString();
            String mensaje = editMensaje.getText().toString();
            String motivo = "";

            //Datos generales
            boolean hayMotivo = false;

            //Agrega al mensaje el asunto seleccionado
            if (checkHorarioIncorrecto.isChecked()) {
                // Each checked reason appends its label plus ". ". The order is always incorrecto,
                // precio, ubicacion, nuevo; with two checked, motivo becomes "A. B. ".
                motivo = motivo + checkHorarioIncorrecto.getText().toString() + ". ";
                hayMotivo = true;
            }
            if (checkPrecioPasaje.isChecked()) {
                motivo = motivo + checkPrecioPasaje.getText().toString()+ ". ";
                hayMotivo = true;
            }
            if (checkUbicacion.isChecked()) {
                motivo = motivo + checkUbicacion.getText().toString()+ ". ";
                hayMotivo = true;
            }
            if (checkHorarioNuevo.isChecked()) {
                motivo = motivo + checkHorarioNuevo.getText().toString()+ ". ";
                hayMotivo = true;
            }

            //Verifica que los espacios requeridos para el mensaje no esten vacíos
            if((nombreHorario.equalsIgnoreCase("")) || (mensaje.equalsIgnoreCase("")) || (nombrePersona.equalsIgnoreCase(""))){
                // equalsIgnoreCase("") only tests for empty text, so whitespace counts as filled.
                // Schedule name, message and sender name are required; phone and email are
                // optional.
                Toast toast = Toast.makeText(getActivity().getApplicationContext(), getString(R.string.espacios_requeridos), Toast.LENGTH_LONG);
                toast.show();
            }
            else{

                //String de mensaje para enviar por correo al enviar
                String contenido = "";

                // Example body: "Motivo: A. \n<mensaje>\nReporte realizado por:
                // <nombre>\nTelefono: <tel>\nCorreo: <correo>". The Correo line is last and has no
                // trailing newline.
                if (hayMotivo)
                    contenido = contenido + "Motivo: " + motivo + "\n";

                contenido = contenido + mensaje + "\n";

                // Always true here, because an empty nombrePersona is rejected above.
                if (!nombrePersona.equalsIgnoreCase(""))
                    contenido = contenido + "Reporte realizado por: " + nombrePersona + "\n";

                if (!telefonoPersona.equalsIgnoreCase(""))
                    contenido = contenido + "Telefono: " + telefonoPersona + "\n";

                if (!correoPersona.equalsIgnoreCase("")) {
                    contenido = contenido + "Correo: " + correoPersona;
                }

                //Envía el mensaje por correo
                if (URI != null) //si hay archivo adjunto
                {
                    //Se envía el texto junto con cualquier ruta
                    enviarCorreo("info@horarios.example", nombreHorario, contenido, file_path);
                } else {
                    //se envía el texto sin ninguna ruta
                    enviarCorreo("info@horarios.example", nombreHorario, contenido);
                }
            }

        }
        else{

            // Without connectivity nothing is built or sent, and the form keeps its contents.
            Toast toastB = Toast.makeText(getActivity().getApplicationContext(), "Hay un problema con la conexion a internet", Toast.LENGTH_LONG);
            toastB.show();

        }



    }

    //Funcion de Obtener el intent de la imagen seleccionada o fallar
    @Override
    public void onActivityResult(int requestcode,int resultCode,Intent data){

        //si la variable requestcode es igual a la constante: PICK IMAGE
        // Y no falla en traer el resultado
        if(requestcode == PICK_IMAGE){
            // A cancelled pick leaves any earlier attachment in place.
            if(resultCode == Activity.RESULT_OK){
                // Lee el cursor sobre los datos traidos.
                Uri selectedImage = data.getData();

                // The MediaStore DATA column gives a filesystem path for the picked content URI.
                String[] filePathColumn = {MediaStore.Images.Media.DATA};

                // Obtiene los datos de Uri
                Cursor cursor = getActivity().getContentResolver().query(selectedImage, filePathColumn, null, null, null);

                // Activa el cursor para que empiece a leer los datos
                cursor.moveToFirst();

                /*Se obtienen las posiciones en el cursor con base a las columnas en la base de datos*/
                //el indice de la columna es entero.
                //Se pone el nombre de la columna que se quiere buscar, esto devuelve su posición o -1
                columnindex = cursor.getColumnIndex(filePathColumn[0]);

                /*Se obtiene el nombre de la ruta de la imagen*/
                //Inicia a leer el cursor tomando como base columnindex.
                // An image with no path in that column leaves any earlier attachment in place.
                if (cursor.getString(columnindex) != null) {
                    file_path = cursor.getString(columnindex);
                    //Se divide el string de la imagen pero solo se deja lo que es el nombre de la foto
                    String[] ruta = file_path.split("/");
                    // Keeps only the last path segment, e.g. "/sdcard/DCIM/a.jpg" shows as "a.jpg".
                    rutaMostrada = ruta[ruta.length-1];
                    tv_attach.setText(rutaMostrada);

                    //se obtiene la ruta como Uri del archivo adjunto
                    URI = Uri.parse("file://" + file_path);
                }

                //cierra el cursor
                cursor.close();
            }

        }
    }

    //Maneja las opciones del menú
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        int id = item.getItemId();

        switch (id) {

            // The menu action opens the same image picker as the attach button.
            case R.id.action_adjuntar:

                obtenerArchivo();
                break;

            default:
                break;
        }

        // Reports every item as handled, including ones this switch ignores.
        return true;
    }

    //***************** Codigo para poder enviar el correo ******************//

    //Para enviar un correo
    public void enviarCorreo(String email, String subject, String messageBody) {
        // A new Session is created for each send. If building the message throws, the error is
        // only printed, no dialog appears and no task starts.
        Session session = createSessionObject();

        try {

            Message message = createMessage(email, subject, messageBody, session);
            new SendMailTask().execute(message);

        } catch (AddressException e) {
            e.printStackTrace();
        } catch (MessagingException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    /**
     * The attachment itself is read from the file_path field by createMessage.
     */
    public void enviarCorreo(String email, String subject, String messageBody, String rutaArchivo) {
        Session session = createSessionObject();

        try {

            Message message = createMessage(email, subject, messageBody, session, rutaArchivo);
            new SendMailTask().execute(message);

        } catch (AddressException e) {
            e.printStackTrace();
        } catch (MessagingException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    //Crear un mensaje de correo electronico (sin la opcion de archivo adjunto para solo imagenes)
    private Message createMessage(String email, String subject, String messageBody, Session session) throws MessagingException, UnsupportedEncodingException {
        Message message = new MimeMessage(session);
        message.setFrom(new InternetAddress("reportes@horarios.example", "Reporte App Yo Viajo"));
        // The recipient's display name is the address itself.
        message.addRecipient(Message.RecipientType.TO, new InternetAddress(email, email));
        message.setSubject(subject);
        message.setText(messageBody);
        return message;
    }

    //Crear un mensaje con la opcion de archivo adjunto para para imagenes
    private Message createMessage(String email, String subject, String messageBody, Session session, String rutaArchivo) throws MessagingException, UnsupportedEncodingException {

        //Generales para un correo
        Message message = new MimeMessage(session);
        // The attachment variant uses its own sender display name.
        message.setFrom(new InternetAddress("reportes@horarios.example", "Reporte App"));
        message.addRecipient(Message.RecipientType.TO, new InternetAddress(email, email));
        message.setSubject(subject);

        /**************** CUERPO DEL MENSAJE*****************/
        // Create the message part
        BodyPart messageBodyPart = new MimeBodyPart();

        // Fill the message
        messageBodyPart.setText(messageBody);

        // Create a multi part message para adjuntar archivos
        Multipart multipart = new MimeMultipart();

        // Set text message part
        multipart.addBodyPart(messageBodyPart);


        /******************* ARCHIVO ADJUNTO ************************/
        // Part two is attachment
        messageBodyPart = new MimeBodyPart();

        //se define el origen de los datos
        DataSource source = new FileDataSource(file_path);

        //Se define el data handler en el archivo de referencia
        messageBodyPart.setDataHandler(new DataHandler(source));

        //Se define el nombre con el que se quiere que se mande
        messageBodyPart.setFileName(file_path);

        //Para poner se crea un multi part y se pone la parte que se quiere adjuntar
        multipart.addBodyPart(messageBodyPart);


        /****************  ADHERIR****** ******************************/
        //ahora si se setea el mensaje con el contenido que se adjunto antes de definir su datahandler
        message.setContent(multipart);

        // The result has two parts: the text body, then the file named by its full path.
        return message;
    }

    //Crear la sesion para enviar el correo (también la usa el reporte actual, ReportFragment)
    public static Session createSessionObject() {

        // The server must offer STARTTLS, or the connection fails instead of continuing
        // unencrypted. Authentication is on, and the port is 25.
        Properties properties = new Properties();
        properties.put("mail.smtp.auth", "true");
        properties.put("mail.smtp.starttls.enable", "true");
        properties.put("mail.smtp.starttls.required", "true");
        properties.put("mail.smtp.host", "mail.horarios.example");
        properties.put("mail.smtp.port", "25");

        // The Authenticator supplies the credentials when the server asks for authentication.
        return Session.getInstance(properties, new Authenticator() {
            @Override
            protected PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication(username, password);
            }
        });
    }

    //Clase extendida usando un Asynctask clase para poder enviar por medio de thread
    private class SendMailTask extends AsyncTask<Message, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the send. enviando is set first, so a rotation from
            // here on restores the dialog.
            enviando = true;

            //Instancia un nuevo dialog
            dialogEnviar = new ProgressDialog(getActivity());

            //Muestra el dialog de enviar
            dialogEnviar.setTitle(getString(R.string.titulo_dialog_reporte));
            dialogEnviar.setMessage(getString(R.string.mensaje_dialog_reporte));
            dialogEnviar.show();

            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean enviado) {
            // A failed send keeps the form open, so the report can be sent again.
            enviando = false;

            if (!enviado) {
                dialogEnviar.dismiss();
                Toast.makeText(getActivity(), getString(R.string.report_failed), Toast.LENGTH_LONG).show();
                return;
            }
            cerrar();
            super.onPostExecute(enviado);
        }

        //Se dispara el hilo y se manda el mensaje
        @Override
        protected Boolean doInBackground(Message... messages) {
            try {

                // Network I/O runs on this background thread, because the main thread may not
                // touch the network.
                Transport.send(messages[0]);

            } catch (MessagingException e) {

                Log.e(TAG,"Error al enviar el correo");
                return false;
            }

            return true;
        }

    }

    //Funcion para cerrar
    public void cerrar(){

        //Toast de exito para el reporte
        Toast toastB = Toast.makeText(getActivity().getApplicationContext(), getString(R.string.exito_reporte), Toast.LENGTH_LONG);
        toastB.show();

        //Cierra la actividad
        NavUtils.navigateUpTo(getActivity(), ((AppCompatActivity)getActivity()).getSupportParentActivityIntent());

    }


}
