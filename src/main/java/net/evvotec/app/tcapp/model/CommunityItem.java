/*
 * Describes one community, built either from a string map keyed by the key_ constants or from a
 * WebAPI ProgramType. Both constructors normalise gaps: a missing id becomes 0, an empty colour
 * becomes "#FFFFFF", and the community name and Thai program-type name stand in for each other.
 * Only the ProgramType path fills the member avatar list.
 */
package net.evvotec.app.tcapp.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import net.evvotec.app.tcapp.WebAPIs.datamodel.ProgramType;

/**
 * Community Item
 */

public class CommunityItem implements Serializable {

    /**
     * Map keys read by the HashMap constructor; they match the public field names.
     */
    private static final String key_program_type_id = "program_type_id";
    private static final String key_member_count = "member_count";
    private static final String key_joined_flag = "joined_flag";
    private static final String key_program_type_name_th = "program_type_name_th";
    private static final String key_program_type_name_en = "program_type_name_en";
    private static final String key_community_name = "community_name";
    private static final String key_cod_color = "cod_color";
    private static final String key_url_image = "url_image";


    public int     program_type_id = 0;
    public int     member_count = 0;
    public int     joined_flag = 0;
    public String  program_type_name_th = "N/A";
    public String  program_type_name_en = "N/A";
    public String  community_name = "N/A";
    public String  cod_color = "#FFFFFF";
    public String  url_image = "";

    /**
     * Filled only by the ProgramType constructor, so it stays empty for map-built items.
     */
    public ArrayList<String> member_avatar_urls = new ArrayList<>();  // member images

    public CommunityItem()
    {
        // nop default constructor
    }

    /**
     * A missing key reads as "" for strings and 0 for ints, so absent entries never fall back to
     * the field defaults.
     */
    public CommunityItem(HashMap<String, String> data)
    {
        this.program_type_id = getIntValue(data, key_program_type_id);
        this.member_count = getIntValue(data, key_member_count);
        this.joined_flag = getIntValue(data, key_joined_flag);

        this.program_type_name_th = getStringValue(data, key_program_type_name_th);
        this.program_type_name_en = getStringValue(data, key_program_type_name_en);
        // A non-empty Thai name wins; for example, with th "" and community_name "Runners", the
        // name becomes "Runners".
        if (this.program_type_name_th.isEmpty())
            this.community_name = getStringValue(data, key_community_name);
        else
            this.community_name = this.program_type_name_th;

        this.cod_color = getStringValue(data, key_cod_color);
        // A missing or empty colour falls back to white, the same default the field starts with.
        if (this.cod_color.isEmpty()) this.cod_color ="#FFFFFF";

        this.url_image = getStringValue(data, key_url_image);
    }

    // data from WebAPI JSON
    public CommunityItem(ProgramType programType)
    {
        // A null id maps to 0, the same value the map path gives for a missing id.
        this.program_type_id = (programType.getProgram_type_id() == null)? 0: programType.getProgram_type_id();
        this.member_count = programType.getMember_count();
        this.joined_flag = programType.getJoined_flag();

        this.program_type_name_th = programType.getProgram_type_name_th();
        this.program_type_name_en = programType.getProgram_type_name_en();

        this.community_name = programType.getCommunity_name();
        // A null or empty colour both become white, matching the map constructor.
        this.cod_color = ((programType.getCod_color() == null) || (programType.getCod_color().isEmpty()))?
                         "#FFFFFF":programType.getCod_color();
        this.url_image = (programType.getUrl_image() == null)? "":programType.getUrl_image();

        // The fallback runs in the opposite direction from the map constructor: here a null
        // community name takes the Thai program-type name.
        if (this.community_name == null) this.community_name = this.program_type_name_th;

        // URLs are copied one by one into this object's own list; if the copy throws, the
        // exception is swallowed and the entries already added stay.
        member_avatar_urls.clear();
        try {
            if (programType.getMember_avatar_urls() != null) {
                for (int i = 0, iUp = programType.getMember_avatar_urls().size(); i < iUp; i++) {
                    member_avatar_urls.add(programType.getMember_avatar_urls().get(i));
                }
            }
        }
        catch(Exception e) {}
    }


    /**
     * Any value that is missing or not an integer gives 0; for example "12a" fails parseInt and
     * returns 0.
     */
    int getIntValue(HashMap<String, String> data, String key)
    {
        String valStr = getStringValue(data, key);
        try {
            return Integer.parseInt(valStr);
        }
        catch(Exception e) {}
        return 0;
    }

    /**
     * Returns "" only when the key is absent; a key that is present returns its stored value
     * unchanged.
     */
    String getStringValue(HashMap<String, String> data, String key)
    {
        String valStr = "";
        if (data.containsKey(key)) {
            try {
                valStr = data.get(key);
            } catch (Exception e) {
            }
        }
        return valStr;
    }

}
