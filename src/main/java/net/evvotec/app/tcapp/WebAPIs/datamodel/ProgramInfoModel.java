/*
 * Holds one program record decoded from JSON by Gson, with each field bound to a snake_case key
 * through @SerializedName and plain getters and setters for the rest of the app to read or rebuild
 * it. Every field is an object type with no initializer, so any key missing from the payload
 * leaves its field null.
 */
package net.evvotec.app.tcapp.WebAPIs.datamodel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ProgramInfoModel {

    @SerializedName("id_program")
    @Expose
    private Integer idProgram;
    /**
     * Stored exactly as received; nothing here checks that it is a well-formed URL or non-empty.
     */
    @SerializedName("url_image_program")
    @Expose
    private String urlImageProgram;
    @SerializedName("nam_program_th")
    @Expose
    private String namProgramTh;
    @SerializedName("desc_program_th")
    @Expose
    private String descProgramTh;
    /**
     * Boxed like idProgram, so a missing id_channel gives null rather than zero.
     */
    @SerializedName("id_channel")
    @Expose
    private Integer idChannel;
    @SerializedName("nam_channel_th")
    @Expose
    private String namChannelTh;
    @SerializedName("onair_desc")
    @Expose
    private String onairDesc;
    /**
     * epg_start is kept as the raw string from the payload; no parsing into a time happens here,
     * so any date handling falls to whoever reads it.
     */
    @SerializedName("epg_start")
    @Expose
    private String epgStart;

    /**
     * 
     * @return
     *     The idProgram
     */
    public Integer getIdProgram() {
        return idProgram;
    }

    /**
     * 
     * @param idProgram
     *     The id_program
     */
    public void setIdProgram(Integer idProgram) {
        this.idProgram = idProgram;
    }

    /**
     * 
     * @return
     *     The urlImageProgram
     */
    public String getUrlImageProgram() {
        return urlImageProgram;
    }

    /**
     * 
     * @param urlImageProgram
     *     The url_image_program
     */
    public void setUrlImageProgram(String urlImageProgram) {
        this.urlImageProgram = urlImageProgram;
    }

    /**
     * 
     * @return
     *     The namProgramTh
     */
    public String getNamProgramTh() {
        return namProgramTh;
    }

    /**
     * 
     * @param namProgramTh
     *     The nam_program_th
     */
    public void setNamProgramTh(String namProgramTh) {
        this.namProgramTh = namProgramTh;
    }

    /**
     * 
     * @return
     *     The descProgramTh
     */
    public String getDescProgramTh() {
        return descProgramTh;
    }

    /**
     * 
     * @param descProgramTh
     *     The desc_program_th
     */
    public void setDescProgramTh(String descProgramTh) {
        this.descProgramTh = descProgramTh;
    }

    /**
     * 
     * @return
     *     The idChannel
     */
    public Integer getIdChannel() {
        return idChannel;
    }

    /**
     * 
     * @param idChannel
     *     The id_channel
     */
    public void setIdChannel(Integer idChannel) {
        this.idChannel = idChannel;
    }

    /**
     * 
     * @return
     *     The namChannelTh
     */
    public String getNamChannelTh() {
        return namChannelTh;
    }

    /**
     * 
     * @param namChannelTh
     *     The nam_channel_th
     */
    public void setNamChannelTh(String namChannelTh) {
        this.namChannelTh = namChannelTh;
    }

    /**
     * 
     * @return
     *     The onairDesc
     */
    public String getOnairDesc() {
        return onairDesc;
    }

    /**
     * 
     * @param onairDesc
     *     The onair_desc
     */
    public void setOnairDesc(String onairDesc) {
        this.onairDesc = onairDesc;
    }

    /**
     * 
     * @return
     *     The epgStart
     */
    public String getEpgStart() {
        return epgStart;
    }

    /**
     * 
     * @param epgStart
     *     The epg_start
     */
    public void setEpgStart(String epgStart) {
        this.epgStart = epgStart;
    }

}
