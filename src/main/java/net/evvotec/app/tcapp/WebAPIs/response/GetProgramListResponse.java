/*
 * Holds a program-list reply, a code and a data array that Gson decodes into ProgramListModel
 * entries.
 */
package net.evvotec.app.tcapp.WebAPIs.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import net.evvotec.app.tcapp.WebAPIs.datamodel.ProgramListModel;

public class GetProgramListResponse {

    @SerializedName("code")
    @Expose
    private Integer code;
    /**
     * With no setter defined, code here can only read the list Gson filled; it is null when the
     * data key is absent.
     */
    @SerializedName("data")
    @Expose
    private List<ProgramListModel> programListModels;

    /**
     * 
     * @return
     *     The code
     */
    public Integer getCode() {
        return code;
    }

    /**
     * 
     * @param code
     *     The code
     */
    public void setCode(Integer code) {
        this.code = code;
    }

    /**
     * 
     * @return
     *     The data
     */
    public List<ProgramListModel> getProgramListModels() {
        return programListModels;
    }



}
