/*
 * Stores one record with its own id, a second id kept as idPola, and the strings nazwa, kod and
 * powierzchnia, and writes it as a flat JSON object that ListaNaw reads back.
 */
package model;

public class Nawa {
    private long id;
    private long idPola;
    private String nazwa;
    private String kod;
    private String powierzchnia;

    public Nawa (long id, long idPola, String nazwa, String kod, String powierzchnia) {
        this.id = id;
        this.idPola = idPola;
        this.nazwa = nazwa;
        this.kod = kod;
        this.powierzchnia = powierzchnia;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getIdPola() {
        return idPola;
    }

    public void setIdPola(long idPola) {
        this.idPola = idPola;
    }

    public String getNazwa() {
        return nazwa;
    }

    public void setNazwa(String nazwa) {
        this.nazwa = nazwa;
    }

    public String getKod() {
        return kod;
    }

    public void setKod(String kod) {
        this.kod = kod;
    }

    public String getPowierzchnia() {
        return powierzchnia;
    }

    public void setPowierzchnia(String powierzchnia) {
        this.powierzchnia = powierzchnia;
    }

    /**
     * Writes every field as a quoted string under the keys ListaNaw.fromJSON reads; for example id
     * 3, idPola 9, kod N1, nazwa East and pow 2.5 give
     * {"id":"3","kod":"N1","nazwa":"East","id_pola":"9","pow":"2.5"}.
     */
    public String toJSON() {
        return "{\"id\":\"" + id + "\"," + "\"kod\":\"" + kod + "\"," + "\"nazwa\":\"" + nazwa + "\"," + "\"id_pola\":\"" + String.valueOf(idPola) + "\"," + "\"pow\":\"" + powierzchnia + "\"}";
    }

    /**
     * The label is the code and the name joined by one space, for example N1 East.
     */
    public String toString() {
        return getKod() + " " + getNazwa();
    }

}
