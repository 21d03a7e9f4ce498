/*
 * Jackson creates it through the empty constructor and fills the fields by reflection under their
 * @JsonProperty names; ignoreUnknown lets other keys in the reply pass, and a missing key leaves
 * false or null. With no setters, the object only reads once mapped.
 */
package classes;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

/**
 * The enabled promotion, mapped by Jackson from GET /api/promotions/enabled. The dates are
 * ISO-8601 text or epoch milliseconds.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Promotion {

    @JsonProperty("enabled")
    private boolean enabled;
    @JsonProperty("title")
    private String title;
    @JsonProperty("date_time_start")
    private Date dateTimeStart;
    @JsonProperty("date_time_end")
    private Date dateTimeEnd;

    public Promotion() {

    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getTitle() {
        return title;
    }

    public Date getDateTimeStart() {
        return dateTimeStart;
    }

    public Date getDateTimeEnd() {
        return dateTimeEnd;
    }
}
