/*
 * Stores links between article numbers and type numbers, so one article can belong to several
 * types. articles(Type) selects the articles of one type through a subquery on these rows, and
 * articleFromCursor turns a link row into its full Article.
 */
package fr.ixvorix.intranet.models;

import android.database.Cursor;
import android.database.DatabaseUtils;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import fr.ixvorix.intranet.utils.common.LogUtils;

import java.util.List;

@Table(name = "ArticleType")
public class ArticleType extends Model {

    /**
     * type and idArticle form the unique group "articleGroup" with IGNORE, so saving the same pair
     * twice keeps the first row and adds none.
     */
    @Column(name = "type", onDelete = Column.ForeignKeyAction.CASCADE, onUniqueConflicts = Column.ConflictAction.IGNORE, uniqueGroups = "articleGroup")
    private int type;
    @Column(name = "idArticle", onUniqueConflicts = Column.ConflictAction.IGNORE, uniqueGroups = "articleGroup", onDelete = Column.ForeignKeyAction.CASCADE)
    private int idArticle;

    public void setIdArticle(int idArticle) {
        this.idArticle = idArticle;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIdArticle() {
        return idArticle;
    }

    public int getType() {
        return type;
    }

    public ArticleType() {

    }


    /**
     * The stored articles linked to the type, whose name is the type number kept in the link rows.
     */
    public static List<Article> articles(Type type) {
        return new Select().from(Article.class)
                .where("idArticle IN (SELECT idArticle FROM ArticleType WHERE type = ?)", type.getName()).execute();
    }

    /**
     * The cursor must be on a row that has an idArticle column; the row is logged, and the result
     * is null when no stored Article has that number.
     */
    public static Article articleFromCursor(Cursor cursor) {
        LogUtils.d("ArticleType", "Cursor : " + DatabaseUtils.dumpCurrentRowToString(cursor));
        LogUtils.d("ArticleType", "idArticle : " + cursor.getInt(cursor.getColumnIndex("idArticle")));

        ArticleType at = new ArticleType();
        at.loadFromCursor(cursor);
        // The cursor row only holds the link; the article itself needs its own lookup
        return Article.findArticle(at.getIdArticle());
    }


}
