package fr.ixvorix.intranet.models;

import com.activeandroid.query.Delete;

import fr.ixvorix.intranet.utils.DateUtils;

import java.util.ArrayList;

public class Articles extends ArrayList<Article> {

    private Type type;

    public Articles() {
    }

    /**
     * Each article is persisted and then linked to this list's type; when read is true every
     * article is also marked read before saving.
     */
    public void save(boolean read) {
        for(Article article : this) {
            // An article already stored under the same id is updated in place rather than saved a
            // second time.
            Article existing = Article.findArticle(article.getIdArticle());
            if(read)
                article.setRead(true);
            if(existing != null) {
                if(read)
                    existing.setRead(true);
                // The counters arrive as strings and parseInt throws NumberFormatException on
                // null, empty or non-numeric values, which ends the loop partway through.
                int views = Integer.parseInt(article.getNbViews());
                int existingViews = Integer.parseInt(existing.getNbViews());
                int likes = Integer.parseInt(article.getLikes());
                int existingLikes = Integer.parseInt(existing.getLikes());
                // Content fields are copied over only when the incoming date converts to a later
                // timestamp than the stored one.
                if(DateUtils.getTimestampFromStrDate(existing.getDateMaj()) < DateUtils.getTimestampFromStrDate(article.getDateMaj())) {
                    // The body is cleared and the old vignettes and related media removed before
                    // the new ones are set, so two sets are never stored together.
                    existing.setCorps(null);
                    existing.removeVignettes();
                    new Delete().from(MediaLie.class).where("idArticle = ?", existing.getIdArticle()).execute();
                    existing.setAccroche(article.getAccroche());
                    existing.setDateMaj(article.getDateMaj());
                    existing.setTitre(article.getTitre());
                    existing.setVignettes(article.getVignettes());
                    existing.setImage(article.getImage());
                }
                // Keep the highest known counters
                existing.setNbViews("" + (Math.max(views, existingViews)));
                existing.setLikes("" + (Math.max(likes, existingLikes)));
                existing.saveWithVignettes();
                // From here on the stored row stands for the article, so the type link uses its
                // id.
                article = existing;
            } else {
                article.saveWithVignettes();
            }
            // One ArticleType row is written per article on every save; type must be set
            // beforehand and its name must parse as an integer.
            ArticleType at = new ArticleType();
            at.setType(Integer.parseInt(type.getName()));
            at.setIdArticle(article.getIdArticle());
            at.save();
        }
    }

    public void setType(Type type){
        this.type = type;
    }

}
