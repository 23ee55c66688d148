/*
 * Callback for a tapped EPG entry, passing its ids, model, current flag and position.
 */
package net.evvotec.app.jarvis.interfaces;

import net.evvotec.app.jarvis.models.EpgModel;

public interface EpgItemClickedListener {
    void onEpgItemClicked(String channelId, String programId, EpgModel epgList, Boolean isCurrent, int itemPosition);

}
