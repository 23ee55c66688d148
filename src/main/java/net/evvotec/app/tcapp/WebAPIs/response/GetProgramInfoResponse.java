/*
 * Carries the decoded reply of a program-info call: a status code plus the data array as
 * ProgramInfoModel entries, filled by Gson and exposed through getters and setters.
 */
package net.evvotec.app.tcapp.WebAPIs.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import net.evvotec.app.tcapp.WebAPIs.datamodel.ProgramInfoModel;

public class GetProgramInfoResponse {

    @SerializedName("code")
    @Expose
    private Integer code;
    /**
     * Gson expects data to be a JSON array here; an object in its place makes decoding fail, and a
     * missing key leaves this null, so check before reading the first entry.
     */
    @SerializedName("data")
    @Expose
    private List<ProgramInfoModel> programInfoModels;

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
    public List<ProgramInfoModel> getProgramInfoModels() {
        return programInfoModels;
    }

    /**
     * 
     * @param programInfoModels
     *     The data
     */
    public void setProgramInfoModels(List<ProgramInfoModel> programInfoModels) {
        this.programInfoModels = programInfoModels;
    }



}
