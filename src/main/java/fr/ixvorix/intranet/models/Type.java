package fr.ixvorix.intranet.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * Type de contenu auquel Articles.save rattache ses articles ; name est l'identifiant numérique du
 * type chez le service (par exemple "2"), que le lien ArticleType garde en entier.
 */
@Table(name = "Types")
public class Type extends Model {

    @Column(name = "name")
    private String name;

    /**
     * ActiveAndroid builds rows through this constructor, as does fromCursorRow's newInstance.
     */
    public Type() {
    }

    public Type(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
