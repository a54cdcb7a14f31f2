/*
 * Plain Gson-mapped holder of four currency strings whose defaults are independent, so setting one
 * field leaves the others at their pesos defaults.
 */
package modelos;

import com.google.gson.annotations.SerializedName;

/**
 * Defaults describe pesos (code "1", symbol "$", acronym "ARS") until the setters replace them.
 * Setters and getters for all.
 */
public class Currency {

    @SerializedName("code")
    private String code = "1";
    @SerializedName("description")
    private String description = "Pesos";
    @SerializedName("symbol")
    private String symbol = "$";
    @SerializedName("acronym")
    private String acronym = "ARS";

    public String getCode() { return this.code; }
    public String getDescription() { return this.description; }
    public String getSymbol() { return this.symbol; }
    public String getAcronym() { return this.acronym; }

    /**
     * Setters accept any value, null included, and check nothing across fields, so code, symbol
     * and acronym can disagree.
     */
    public void setAcronym(String acronym) { this.acronym = acronym; }
    public void setCode(String code) { this.code = code; }
    public void setDescription(String description) { this.description = description; }
    public void setSymbol(String symbol) { this.symbol = symbol; }

}
