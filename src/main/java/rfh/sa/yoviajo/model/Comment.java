package rfh.sa.yoviajo.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A comment, either top-level or a reply. A nonzero parent marks a reply, and replies are grouped
 * under their parent.
 */
public class Comment {
    public int id;
    public String key;
    public String authorId;
    public String autorName;
    public String content;
    public Date date;

    //Para verificar si es un comentario hijo o padre
    public boolean isChildComment;
    //Para guardar el padre de un comentario hijo
    public int parent;
    public String parentKey;
    //Para obtener la lista de comentarios hijos si lo tiene
    public List<Comment> childComments;
    //Para agrupar los votos de un comentario
    public int approves;
    public int disapproves;
    //Para transmitir la imagen del comentario
    public String authorProfileImageUrl = "";
    public boolean isFromFirebase;

    /**
     * Needs childComments to exist, which only the five-argument constructor creates, and only for
     * top-level comments.
     */
    public void addChild(Comment child){
        childComments.add(child);
    }

    public Comment() {
    }

    public Comment(int id, String autorName, String content, Date date, int parent) {
        this.id = id;
        // key mirrors the numeric id as text, e.g. id 42 gives key "42".
        this.key = String.valueOf(id);
        this.autorName = autorName;
        this.content = content;
        this.date = date;
        this.parent = parent;
        if (parent != 0) {
            isChildComment = true;
        } else {
            isChildComment = false;
            childComments = new ArrayList<Comment>();
        }
    }

}
