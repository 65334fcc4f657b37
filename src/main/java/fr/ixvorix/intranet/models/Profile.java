/*
 * Maps a profile record onto the Profiles table with 27 columns: one int, idProfile, and 26
 * strings. Values leave the class only through plain getters. equals and hashCode both cover all
 * 27 fields, so two instances match only when every column agrees, not merely their ids. Fields
 * whose names end in Im are separate columns, compared on their own and independent of the
 * same-named fields without that suffix.
 */
package fr.ixvorix.intranet.models;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "Profiles")
public class Profile {

    /**
     * Each name attribute repeats its field name, but the attribute sets the stored column, not
     * the field, so editing it changes which column existing rows are read from.
     */
    @Column(name = "casePostale")
    private String casePostale;

    @Column(name = "civilite")
    private String civilite;

    @Column(name = "codeDirection")
    private String codeDirection;

    @Column(name = "codeImmeuble")
    private String codeImmeuble;

    @Column(name = "codePostal")
    private String codePostal;

    @Column(name = "codePostalIm")
    private String codePostalIm;

    @Column(name = "codeSectionFact")
    private String codeSectionFact;

    @Column(name = "email")
    private String email;

    @Column(name = "firstName")
    private String firstName;

    @Column(name = "gender")
    private String gender;

    /**
     * Declared unique with REPLACE on conflict, so writing a row whose idProfile is already in
     * Profiles replaces the old row rather than failing. As an int, it defaults to 0 when never
     * assigned.
     */
    @Column(name = "idProfile", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    private int idProfile;

    @Column(name = "imageUrl")
    private String imageUrl;

    @Column(name = "lastName")
    private String lastName;

    @Column(name = "libelleDirection")
    private String libelleDirection;

    @Column(name = "matricule")
    private String matricule;

    @Column(name = "middleName")
    private String middleName;

    @Column(name = "nomVoie1")
    private String nomVoie1;

    @Column(name = "nomVoie1Im")
    private String nomVoie1Im;

    @Column(name = "nomVoie2")
    private String nomVoie2;

    @Column(name = "nomVoie2Im")
    private String nomVoie2Im;

    @Column(name = "numVoie")
    private String numVoie;

    @Column(name = "numVoieIm")
    private String numVoieIm;

    @Column(name = "population")
    private String population;

    @Column(name = "typeVoie")
    private String typeVoie;

    @Column(name = "typeVoieIm")
    private String typeVoieIm;

    @Column(name = "ville")
    private String ville;

    @Column(name = "villeIm")
    private String villeIm;


    /**
     * No setters are declared, and each getter returns the stored value unchanged, so any string
     * column may come back null and callers must check.
     */
    public String getCasePostale() { return casePostale; }
    public String getCivilite() { return civilite; }
    public String getCodeDirection() { return codeDirection; }
    public String getCodeImmeuble() { return codeImmeuble; }
    public String getCodePostal() { return codePostal; }
    public String getCodePostalIm() { return codePostalIm; }
    public String getCodeSectionFact() { return codeSectionFact; }
    public String getEmail() { return email; }
    public String getFirstName() { return firstName; }
    public String getGender() { return gender; }
    /**
     * Returns 0 for an instance whose idProfile was never set, since int fields default to zero.
     */
    public int getIdProfile() { return idProfile; }
    public String getImageUrl() { return imageUrl; }
    public String getLastName() { return lastName; }
    public String getLibelleDirection() { return libelleDirection; }
    public String getMatricule() { return matricule; }
    public String getMiddleName() { return middleName; }
    public String getNomVoie1() { return nomVoie1; }
    public String getNomVoie1Im() { return nomVoie1Im; }
    public String getNomVoie2() { return nomVoie2; }
    public String getNomVoie2Im() { return nomVoie2Im; }
    public String getNumVoie() { return numVoie; }
    public String getNumVoieIm() { return numVoieIm; }
    public String getPopulation() { return population; }
    public String getTypeVoie() { return typeVoie; }
    public String getTypeVoieIm() { return typeVoieIm; }
    public String getVille() { return ville; }
    public String getVilleIm() { return villeIm; }

    /**
     * Equality spans every column, so two profiles with the same idProfile are not equal if their
     * email, or any other field, differs.
     */
    @Override
    public boolean equals(Object o) {
        // The same reference short-circuits to true before any field is read.
        if (this == o) return true;
        // Uses getClass rather than instanceof, so a subclass instance never equals a plain
        // Profile, which keeps the relation symmetric.
        if (o == null || getClass() != o.getClass()) return false;

        Profile profile = (Profile) o;

        // The int id is compared first with ==, the cheapest test, and the string checks below run
        // only when the ids match.
        if (idProfile != profile.idProfile) return false;
        // The null-safe pattern is repeated for each string: two nulls count as equal, null
        // against a value is unequal, and otherwise String.equals decides. For example,
        // casePostale null on both sides passes, but null versus "A" fails.
        if (casePostale != null ? !casePostale.equals(profile.casePostale) : profile.casePostale != null)
            return false;
        if (civilite != null ? !civilite.equals(profile.civilite) : profile.civilite != null)
            return false;
        if (codeDirection != null ? !codeDirection.equals(profile.codeDirection) : profile.codeDirection != null)
            return false;
        if (codeImmeuble != null ? !codeImmeuble.equals(profile.codeImmeuble) : profile.codeImmeuble != null)
            return false;
        if (codePostal != null ? !codePostal.equals(profile.codePostal) : profile.codePostal != null)
            return false;
        if (codePostalIm != null ? !codePostalIm.equals(profile.codePostalIm) : profile.codePostalIm != null)
            return false;
        if (codeSectionFact != null ? !codeSectionFact.equals(profile.codeSectionFact) : profile.codeSectionFact != null)
            return false;
        if (email != null ? !email.equals(profile.email) : profile.email != null) return false;
        if (firstName != null ? !firstName.equals(profile.firstName) : profile.firstName != null)
            return false;
        if (gender != null ? !gender.equals(profile.gender) : profile.gender != null) return false;
        if (imageUrl != null ? !imageUrl.equals(profile.imageUrl) : profile.imageUrl != null)
            return false;
        if (lastName != null ? !lastName.equals(profile.lastName) : profile.lastName != null)
            return false;
        if (libelleDirection != null ? !libelleDirection.equals(profile.libelleDirection) : profile.libelleDirection != null)
            return false;
        if (matricule != null ? !matricule.equals(profile.matricule) : profile.matricule != null)
            return false;
        if (middleName != null ? !middleName.equals(profile.middleName) : profile.middleName != null)
            return false;
        if (nomVoie1 != null ? !nomVoie1.equals(profile.nomVoie1) : profile.nomVoie1 != null)
            return false;
        if (nomVoie1Im != null ? !nomVoie1Im.equals(profile.nomVoie1Im) : profile.nomVoie1Im != null)
            return false;
        if (nomVoie2 != null ? !nomVoie2.equals(profile.nomVoie2) : profile.nomVoie2 != null)
            return false;
        if (nomVoie2Im != null ? !nomVoie2Im.equals(profile.nomVoie2Im) : profile.nomVoie2Im != null)
            return false;
        if (numVoie != null ? !numVoie.equals(profile.numVoie) : profile.numVoie != null)
            return false;
        if (numVoieIm != null ? !numVoieIm.equals(profile.numVoieIm) : profile.numVoieIm != null)
            return false;
        if (population != null ? !population.equals(profile.population) : profile.population != null)
            return false;
        if (typeVoie != null ? !typeVoie.equals(profile.typeVoie) : profile.typeVoie != null)
            return false;
        if (typeVoieIm != null ? !typeVoieIm.equals(profile.typeVoieIm) : profile.typeVoieIm != null)
            return false;
        if (ville != null ? !ville.equals(profile.ville) : profile.ville != null) return false;
        // The last check is folded into the return: the inner ternary is true on a mismatch, and
        // its negation yields true only when villeIm also matches.
        return !(villeIm != null ? !villeIm.equals(profile.villeIm) : profile.villeIm != null);

    }

    /**
     * Consistent with equals, since it mixes the same 27 fields, so equal profiles always hash
     * alike.
     */
    @Override
    public int hashCode() {
        // Starts from casePostale's hash, or 0 when it is null. For each following field it
        // multiplies by 31 and adds that field's hash, with null again giving 0.
        int result = casePostale != null ? casePostale.hashCode() : 0;
        result = 31 * result + (civilite != null ? civilite.hashCode() : 0);
        result = 31 * result + (codeDirection != null ? codeDirection.hashCode() : 0);
        result = 31 * result + (codeImmeuble != null ? codeImmeuble.hashCode() : 0);
        result = 31 * result + (codePostal != null ? codePostal.hashCode() : 0);
        result = 31 * result + (codePostalIm != null ? codePostalIm.hashCode() : 0);
        result = 31 * result + (codeSectionFact != null ? codeSectionFact.hashCode() : 0);
        result = 31 * result + (email != null ? email.hashCode() : 0);
        result = 31 * result + (firstName != null ? firstName.hashCode() : 0);
        result = 31 * result + (gender != null ? gender.hashCode() : 0);
        // idProfile is added as its own value, with no hashing needed. For example, with every
        // string null and idProfile 5, result is 0 up to here, becomes 5, and is then multiplied
        // by 31 for each of the 16 later fields, wrapping on int overflow.
        result = 31 * result + idProfile;
        result = 31 * result + (imageUrl != null ? imageUrl.hashCode() : 0);
        result = 31 * result + (lastName != null ? lastName.hashCode() : 0);
        result = 31 * result + (libelleDirection != null ? libelleDirection.hashCode() : 0);
        result = 31 * result + (matricule != null ? matricule.hashCode() : 0);
        result = 31 * result + (middleName != null ? middleName.hashCode() : 0);
        result = 31 * result + (nomVoie1 != null ? nomVoie1.hashCode() : 0);
        result = 31 * result + (nomVoie1Im != null ? nomVoie1Im.hashCode() : 0);
        result = 31 * result + (nomVoie2 != null ? nomVoie2.hashCode() : 0);
        result = 31 * result + (nomVoie2Im != null ? nomVoie2Im.hashCode() : 0);
        result = 31 * result + (numVoie != null ? numVoie.hashCode() : 0);
        result = 31 * result + (numVoieIm != null ? numVoieIm.hashCode() : 0);
        result = 31 * result + (population != null ? population.hashCode() : 0);
        result = 31 * result + (typeVoie != null ? typeVoie.hashCode() : 0);
        result = 31 * result + (typeVoieIm != null ? typeVoieIm.hashCode() : 0);
        result = 31 * result + (ville != null ? ville.hashCode() : 0);
        result = 31 * result + (villeIm != null ? villeIm.hashCode() : 0);
        // Int arithmetic wraps silently, so the result may be negative, and callers should not
        // assume a sign.
        return result;
    }
}
