/*
 * Stores articles as rows of the "Articles" table, identified by their idArticle number.
 * Thumbnails, linked media and the ranking live in their own tables and point back through that
 * number. saveWithVignettes writes the tracking model, the main thumbnail, the article and then
 * those child rows, in that order. vignettes(), mediaLies() and getRankingFromSelect read the
 * child rows back. Articles also travel between components as Parcelables, and they sort by their
 * validity or creation date.
 */
package fr.ixvorix.intranet.models;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.From;
import com.activeandroid.query.Select;

import fr.ixvorix.intranet.utils.common.DateUtils;

import java.text.ParseException;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Rows of "Articles"; compareTo orders by date, and the Parcelable methods below carry every
 * field, including those that are not columns.
 */
@Table(name = "Articles")
public class Article extends Model implements Comparable<Article>,Parcelable {

    @Column(name = "accroche") private String accroche;
    @Column(name = "commentable") private String commentable;
    @Column(name = "corps") private String corps;
    @Column(name = "dateCreation") private String dateCreation;
    @Column(name = "dateDebutValidite") private String dateDebutValidite;
    @Column(name = "dateFinValidite") private String dateFinValidite;
    @Column(name = "dateMaj") private String dateMaj;
    /**
     * Because idArticle is unique with REPLACE, saving an article whose number is already stored
     * replaces that row instead of adding a second one; every child table links on this number.
     */
    @Column(name = "idArticle", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE) private int id;
    /**
     * Holds a reference to a stored Vignette row, which is why saveWithVignettes saves the
     * thumbnail before the article.
     */
    @Column(name = "image", onDelete = Column.ForeignKeyAction.SET_NULL) private Vignette image;
    /**
     * Not a column: it is kept only in memory and in the parcel, written as MediaLie rows by
     * saveWithVignettes and read back with mediaLies(), so an article loaded from the database has
     * it null.
     */
    private List<MediaLie> mediaLies;
    @Column(name = "motsCles") private String motsCles;
    @Column(name = "notable") private String notable;
    @Column(name = "rubrique") private Rubrique rubrique;
    @Column(name = "sommaire") private String sommaire;
    @Column(name = "titre") private String titre;
    @Column(name = "type") private String type;
    @Column(name = "urlXiti") private String urlXiti;
    /**
     * Kept as text in column "views"; getNbViews turns a missing value into "0".
     */
    @Column(name = "views") private String nbViews;
    @Column(name = "likes") private String likes;
    @Column(name = "isSaved") private boolean isSaved;
    @Column(name = "isLiked") private boolean isLiked = false;
    @Column(name = "isRead") private boolean isRead = false;
    /**
     * Not a column: saveWithVignettes stores it as a Ranking row, and getRankingFromSelect reads
     * it back.
     */
    private Ranking ranking;
    @Column(name = "links") private String links;


    //Les vignettes secondaires
    private List<Vignette> vignettes;

    //atinternet
    @Column(name = "atinternet")
    XitiModel atinternet;

    /**
     * Used by fromCursor, and by the library when it builds articles from query results.
     */
    public Article(){}

    /**
     * Filters only on idArticle, with no isMain condition, so the main thumbnail stored by
     * saveWithVignettes comes back together with the secondary ones; getVignettes returns the
     * in-memory list instead.
     */
    public List<Vignette> vignettes() {
        return new Select().from(Vignette.class).where("idArticle = ?", getIdArticle()).execute();
    }

    /**
     * Reads the stored rows, unlike getMediaLies, which returns the in-memory list that is null
     * after a database load.
     */
    public List<MediaLie> mediaLies() {
        return new Select().from(MediaLie.class).where("idArticle = ?", getIdArticle()).execute();
    }

    /**
     * Deletes every thumbnail row of this article, the main one included; the in-memory image and
     * vignettes fields are left as they are.
     */
    public void removeVignettes() {
        new Delete().from(Vignette.class).where("idArticle = ?", getIdArticle()).execute();
    }

    public void saveXiti(){
        if (atinternet != null) {
            atinternet.save();
        }
    }

    /**
     * Saves the article and its children. The tracking model and the main thumbnail are saved
     * before the article so that its atinternet and image references can point at stored rows.
     */
    public void saveWithVignettes() {

        saveXiti();

        //gérer la vignette de la liste
        if (image != null) {
            // Only one main thumbnail is kept per article. If one already exists, only its URL is
            // updated instead of inserting a second main row, and the article points at it.
            Vignette storedImage = new Select().from(Vignette.class)
                    .where("idArticle = ?", getIdArticle())
                    .and("isMain = ?", true).executeSingle();
            // Example: the first save of article 42 inserts its thumbnail with isMain true; a
            // later save finds that row and copies only the new URL onto it.
            if (storedImage == null) {
                image.setIdArticle(getIdArticle());
                image.setMain(true);
                image.save();
            } else {
                storedImage.setUrl(image.getUrl());
                storedImage.save();
                // Swapping in the stored row makes the article's image column point at the
                // existing thumbnail rather than at the unsaved new object.
                image = storedImage;
            }
        }
        save();

        //gérer les vignettes secondaires de l'article
        if (vignettes != null) {
            for (Vignette vignette : vignettes) {
                // Secondary thumbnails are tagged with isMain false, so the main-thumbnail lookup
                // above never picks them, while vignettes() still returns them.
                vignette.setIdArticle(getIdArticle());
                vignette.setMain(false);
                vignette.save();
            }
        }

        if (mediaLies != null) {
            for (MediaLie mediaLie : mediaLies) {
                mediaLie.setIdArticle(getIdArticle());
                mediaLie.save();
            }
        }
        if(ranking!=null){
            ranking.setIdArticle(getIdArticle());
            ranking.save();
        }
    }

    /**
     * Fills only the column fields from the cursor's current row, so the cursor must already be
     * positioned; mediaLies, ranking and vignettes stay null.
     */
    public static Article fromCursor(Cursor cursor) {
        Article a = new Article();
        a.loadFromCursor(cursor);
        return a;
    }



    public void setType(int type) {
        // Type is kept as text, so setType(7) stores "7", the same value setType("7") would store.
        this.type = ""+type;
    }

    public void setSaved(boolean isSaved) {
        this.isSaved = isSaved;
    }

    public void setLiked(boolean isLiked) {
        this.isLiked = isLiked;
    }

    public void setRead(boolean isRead) {
        this.isRead = isRead;
    }

    //GETTERS
    public String getAccroche() {
        return accroche;
    }

    public String getCommentable() {
        return commentable;
    }

    public String getCorps() {
        return corps;
    }

    public String getDateCreation() {
        return dateCreation;
    }

    public String getDateDebutValidite() {
        return dateDebutValidite;
    }

    public String getDateFinValidite() {
        return dateFinValidite;
    }

    public String getDateMaj() {
        return dateMaj;
    }

    public Vignette getImage() {
        return image;
    }

    public List<MediaLie> getMediaLies() {
        return mediaLies;
    }

    public String getMotsCles() {
        return motsCles;
    }

    public String getNotable() {
        return notable;
    }

    public Rubrique getRubrique() {
        return rubrique;
    }

    public String getSommaire() {
        return sommaire;
    }

    public String getTitre() {
        return titre;
    }

    public String getType() {
        return type;
    }

    public String getUrlXiti() {
        return urlXiti;
    }

    public String getNbViews() {
        // Worked example: null or "" gives "0", while "12" is returned unchanged.
        if(nbViews != null && !nbViews.equalsIgnoreCase("")){
            return nbViews;
        }
        return "0";
    }

    public String getLikes() {
        return likes;
    }

    public boolean isRead() {
        return isRead;
    }

    public boolean isSaved() {
        return isSaved;
    }

    public boolean isLiked() {
        return isLiked;
    }

    //TO STRING
    @Override
    public String toString() {
        // atinternet, ranking and links are not part of this text.
        return "Article{" +
                "accroche='" + accroche + '\'' +
                ", commentable='" + commentable + '\'' +
                ", corps='" + corps + '\'' +
                ", dateCreation='" + dateCreation + '\'' +
                ", dateDebutValidite='" + dateDebutValidite + '\'' +
                ", dateFinValidite='" + dateFinValidite + '\'' +
                ", dateMaj='" + dateMaj + '\'' +
                ", id=" + id +
                ", image='" + image + '\'' +
                ", mediaLies='" + mediaLies + '\'' +
                ", motsCles='" + motsCles + '\'' +
                ", notable='" + notable + '\'' +
                ", rubrique=" + rubrique +
                ", sommaire='" + sommaire + '\'' +
                ", titre='" + titre + '\'' +
                ", type='" + type + '\'' +
                ", urlXiti='" + urlXiti + '\'' +
                ", nbViews='" + nbViews + '\'' +
                ", likes='" + likes + '\'' +
                ", isSaved=" + isSaved +
                ", isLiked=" + isLiked +
                ", isRead=" + isRead +
                ", vignettes=" + vignettes +
                '}';
    }
    /**
     * Takes dateDebutValidite first and falls back to dateCreation only when the first is null or
     * empty, so an unparsable dateDebutValidite throws rather than falling back. Returns null when
     * both are missing, and passes any ParseException on to the caller.
     */
    public Date getArticleSimpleDate() throws ParseException {
        Date d = null;
        if(this.getDateDebutValidite()!=null && !this.getDateDebutValidite().equalsIgnoreCase("")){
            d = DateUtils.parseWsDateString(this.getDateDebutValidite());
        }
        else if(this.getDateCreation()!=null && !this.getDateCreation().equalsIgnoreCase("")){
            d = DateUtils.parseWsDateString(this.getDateCreation());
        }
        return d;
    }
    public int getIdArticle(){
        return id;
    }

    /**
     * Orders by the date from getArticleSimpleDate. A null argument sorts this article first. An
     * article with no date sorts before one with a date, as after a parse failure.
     */
    @Override
    public int compareTo(Article another) {
        if(another == null) return -1;
        Date date = null;
        Date anotherDate = null;
        try {
            date = this.getArticleSimpleDate();
            anotherDate = another.getArticleSimpleDate();
            // Worked example: this article dated and the other not gives 1, neither dated gives 0,
            // and only the other dated gives -1.
            if (date == null || anotherDate == null)
                return date != null ? 1 : anotherDate == null ? 0 : -1;
            return date.compareTo(anotherDate);
        } catch (ParseException e) {
            e.printStackTrace();
            if(date!=null){
                return 1;
            } else if (anotherDate == null){
                return 0;
            }
            else{
                return -1;
            }
        }
    }

    /**
     * Same as the two-argument form with no extra conditions: the lookup is on idArticle alone.
     */
    public static Article findArticle(int id){
        return findArticle(id, null);
    }

    /**
     * Each map entry adds an AND clause whose key is an SQL fragment with a placeholder and whose
     * value is its argument; for example, {"isRead = ?": "0"} adds "AND isRead = ?" bound to "0".
     * The map's iteration order sets the clause order, and the first matching row is returned, or
     * null when none matches.
     */
    public static Article findArticle(int id, Map<String, String> params){
        From select = new Select().from(Article.class).where("idArticle = ?", id);
        if(params!=null){
            for (Map.Entry<String, String> entry : params.entrySet()) {
                select = select.and(entry.getKey(), entry.getValue());
            }
        }
        return select.executeSingle();
    }
    /**
     * Booleans are stored as 0 and 1, so "0" selects the articles whose isRead is false.
     */
    public static List<Article> getUnread(){
        return new Select().from(Article.class)
                .where("isRead = ?", "0").execute();
    }

    public void setCorps(String corps) {
        this.corps = corps;
    }

    public void setNbViews(String nbViews) {
        this.nbViews = nbViews;
    }

    public void setAccroche(String accroche) {
        this.accroche = accroche;
    }

    public void setCommentable(String commentable) {
        this.commentable = commentable;
    }

    public void setDateCreation(String dateCreation) {
        this.dateCreation = dateCreation;
    }

    public void setDateDebutValidite(String dateDebutValidite) {
        this.dateDebutValidite = dateDebutValidite;
    }

    public void setDateFinValidite(String dateFinValidite) {
        this.dateFinValidite = dateFinValidite;
    }

    public void setDateMaj(String dateMaj) {
        this.dateMaj = dateMaj;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImage(Vignette image) {
        this.image = image;
    }

    public void setMediaLies(List<MediaLie> mediaLies) {
        this.mediaLies = mediaLies;
    }

    public void setMotsCles(String motsCles) {
        this.motsCles = motsCles;
    }

    public void setNotable(String notable) {
        this.notable = notable;
    }

    public void setRubrique(Rubrique rubrique) {
        this.rubrique = rubrique;
    }

    public void setSommaire(String sommaire) {
        this.sommaire = sommaire;
    }

    public void setTitre(String titre) {
        this.titre = titre;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUrlXiti(String urlXiti) {
        this.urlXiti = urlXiti;
    }

    public void setLikes(String likes) {
        this.likes = likes;
    }

    public List<Vignette> getVignettes() {
        return vignettes;
    }

    public void setVignettes(List<Vignette> vignettes) {
        this.vignettes = vignettes;
    }

    public XitiModel getAtinternet() {
        return atinternet;
    }

    public void setAtinternet(XitiModel atinternet) {
        this.atinternet = atinternet;
    }

    public String getLinks() {
        return links;
    }

    /**
     * Compares every field after super.equals, including the non-column lists and the ranking, so
     * two copies of the same idArticle are unequal when, for example, only isRead differs.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        Article article = (Article) o;

        if (id != article.id) return false;
        if (isSaved != article.isSaved) return false;
        if (isLiked != article.isLiked) return false;
        if (isRead != article.isRead) return false;
        if (atinternet != null ? !atinternet.equals(article.atinternet) : article.atinternet != null)
            return false;
        if (accroche != null ? !accroche.equals(article.accroche) : article.accroche != null)
            return false;
        if (commentable != null ? !commentable.equals(article.commentable) : article.commentable != null)
            return false;
        if (corps != null ? !corps.equals(article.corps) : article.corps != null) return false;
        if (dateCreation != null ? !dateCreation.equals(article.dateCreation) : article.dateCreation != null)
            return false;
        if (dateDebutValidite != null ? !dateDebutValidite.equals(article.dateDebutValidite) : article.dateDebutValidite != null)
            return false;
        if (dateFinValidite != null ? !dateFinValidite.equals(article.dateFinValidite) : article.dateFinValidite != null)
            return false;
        if (dateMaj != null ? !dateMaj.equals(article.dateMaj) : article.dateMaj != null)
            return false;
        if (image != null ? !image.equals(article.image) : article.image != null) return false;
        if (mediaLies != null ? !mediaLies.equals(article.mediaLies) : article.mediaLies != null)
            return false;
        if (motsCles != null ? !motsCles.equals(article.motsCles) : article.motsCles != null)
            return false;
        if (notable != null ? !notable.equals(article.notable) : article.notable != null)
            return false;
        if (rubrique != null ? !rubrique.equals(article.rubrique) : article.rubrique != null)
            return false;
        if (sommaire != null ? !sommaire.equals(article.sommaire) : article.sommaire != null)
            return false;
        if (titre != null ? !titre.equals(article.titre) : article.titre != null) return false;
        if (type != null ? !type.equals(article.type) : article.type != null) return false;
        if (urlXiti != null ? !urlXiti.equals(article.urlXiti) : article.urlXiti != null)
            return false;
        if (nbViews != null ? !nbViews.equals(article.nbViews) : article.nbViews != null)
            return false;
        if (likes != null ? !likes.equals(article.likes) : article.likes != null) return false;
        if (ranking != null ? !ranking.equals(article.ranking) : article.ranking != null) return false;
        if (links != null ? !links.equals(article.links) : article.links != null) return false;
        return vignettes != null ? vignettes.equals(article.vignettes) : article.vignettes == null;

    }

    @Override
    public int hashCode() {
        // Combines the same fields as equals with the multiplier 31, so articles that are equal
        // always hash alike.
        int result = super.hashCode();
        result = 31 * result + (atinternet != null ? atinternet.hashCode() : 0);
        result = 31 * result + (accroche != null ? accroche.hashCode() : 0);
        result = 31 * result + (commentable != null ? commentable.hashCode() : 0);
        result = 31 * result + (corps != null ? corps.hashCode() : 0);
        result = 31 * result + (dateCreation != null ? dateCreation.hashCode() : 0);
        result = 31 * result + (dateDebutValidite != null ? dateDebutValidite.hashCode() : 0);
        result = 31 * result + (dateFinValidite != null ? dateFinValidite.hashCode() : 0);
        result = 31 * result + (dateMaj != null ? dateMaj.hashCode() : 0);
        result = 31 * result + id;
        result = 31 * result + (image != null ? image.hashCode() : 0);
        result = 31 * result + (mediaLies != null ? mediaLies.hashCode() : 0);
        result = 31 * result + (motsCles != null ? motsCles.hashCode() : 0);
        result = 31 * result + (notable != null ? notable.hashCode() : 0);
        result = 31 * result + (rubrique != null ? rubrique.hashCode() : 0);
        result = 31 * result + (sommaire != null ? sommaire.hashCode() : 0);
        result = 31 * result + (titre != null ? titre.hashCode() : 0);
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (urlXiti != null ? urlXiti.hashCode() : 0);
        result = 31 * result + (nbViews != null ? nbViews.hashCode() : 0);
        result = 31 * result + (likes != null ? likes.hashCode() : 0);
        result = 31 * result + (isSaved ? 1 : 0);
        result = 31 * result + (isLiked ? 1 : 0);
        result = 31 * result + (isRead ? 1 : 0);
        result = 31 * result + (ranking != null ? ranking.hashCode() : 0);
        result = 31 * result + (links != null ? links.hashCode() : 0);
        result = 31 * result + (vignettes != null ? vignettes.hashCode() : 0);
        return result;
    }

    /**
     * The write order must match the read order in Article(Parcel) exactly, and any new field has
     * to be added to both at the same position; booleans go out as the bytes 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.atinternet, flags);
        dest.writeString(this.accroche);
        dest.writeString(this.commentable);
        dest.writeString(this.corps);
        dest.writeString(this.dateCreation);
        dest.writeString(this.dateDebutValidite);
        dest.writeString(this.dateFinValidite);
        dest.writeString(this.dateMaj);
        dest.writeInt(this.id);
        dest.writeParcelable(this.image, flags);
        dest.writeTypedList(mediaLies);
        dest.writeString(this.motsCles);
        dest.writeString(this.notable);
        dest.writeParcelable(this.rubrique, flags);
        dest.writeString(this.sommaire);
        dest.writeString(this.titre);
        dest.writeString(this.type);
        dest.writeString(this.urlXiti);
        dest.writeString(this.nbViews);
        dest.writeString(this.likes);
        dest.writeByte(isSaved ? (byte) 1 : (byte) 0);
        dest.writeByte(isLiked ? (byte) 1 : (byte) 0);
        dest.writeByte(isRead ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.ranking, flags);
        dest.writeString(this.links);
        dest.writeTypedList(vignettes);
    }

    /**
     * Reads back in the order writeToParcel wrote, so the defaults set in the first two lines are
     * overwritten by the values from the parcel.
     */
    protected Article(Parcel in) {
        this.isLiked = false;
        this.isRead = false;
        this.atinternet = in.readParcelable(XitiModel.class.getClassLoader());
        this.accroche = in.readString();
        this.commentable = in.readString();
        this.corps = in.readString();
        this.dateCreation = in.readString();
        this.dateDebutValidite = in.readString();
        this.dateFinValidite = in.readString();
        this.dateMaj = in.readString();
        this.id = in.readInt();
        this.image = in.readParcelable(Vignette.class.getClassLoader());
        mediaLies = in.createTypedArrayList(MediaLie.CREATOR);
        this.motsCles = in.readString();
        this.notable = in.readString();
        this.rubrique = in.readParcelable(Rubrique.class.getClassLoader());
        this.sommaire = in.readString();
        this.titre = in.readString();
        this.type = in.readString();
        this.urlXiti = in.readString();
        this.nbViews = in.readString();
        this.likes = in.readString();
        this.isSaved = in.readByte() != 0;
        this.isLiked = in.readByte() != 0;
        this.isRead = in.readByte() != 0;
        this.ranking = in.readParcelable(Ranking.class.getClassLoader());
        this.links = in.readString();
        vignettes = in.createTypedArrayList(Vignette.CREATOR);
    }

    /**
     * Parcelable requires this public CREATOR to rebuild articles, for example from an Intent
     * extra.
     */
    public static final Parcelable.Creator<Article> CREATOR = new Parcelable.Creator<Article>() {
        @Override
        public Article createFromParcel(Parcel source) {
            return new Article(source);
        }

        @Override
        public Article[] newArray(int size) {
            return new Article[size];
        }
    };

    public void setLinks(String links) {
        this.links = links;
    }

    @Override
    public int describeContents() {
        // Zero, because the parcel carries no file descriptors.
        return 0;
    }

    /**
     * Reads the stored ranking by idArticle, whereas getRanking returns the in-memory field, which
     * stays null for a database-loaded article unless it is set.
     */
    public Ranking getRankingFromSelect(){
        return new Select().from(Ranking.class).where("idArticle = ?", getIdArticle()).executeSingle();
    }
    public Ranking getRanking() {
        return ranking;
    }

    public void setRanking(Ranking ranking) {
        this.ranking = ranking;
    }
}
