package rfh.sa.yoviajo.model;

/**
 * Shared keys for intent extras and transition names. Sender and receiver must use the same
 * constant.
 */
public class Params {
    //ID para pasar en el intent para mostrar el horario
    public static final String SCHEDULE_ID = "idHorario";
    public static final String SCHEDULE_TITLE = "tituloHorario";
    public static final String TRANSITION_NAME_IMAGE = "img";
    public static final String TRANSITION_NAME = "title";

}
