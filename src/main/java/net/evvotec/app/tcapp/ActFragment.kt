/*
 * Shows ActDataModel.instance.listActs in a vertical RecyclerView and keeps the view in step
 * through an ActListener registered with that shared model. Whenever the adapter's list is empty,
 * a placeholder ActItem with fixed text and done = 1 is added before each refresh. The same check
 * runs on creation and on every listener callback. The listener is removed in onDestroy, so the
 * model stops calling into the destroyed fragment.
 */
package net.evvotec.app.tcapp

import android.app.Fragment
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import net.evvotec.app.tcapp.adapter.ActAdapter
import net.evvotec.app.tcapp.model.ActItem

class ActFragment : Fragment() {

    var adapter: ActAdapter? = null
    val TAG = "ActFragment"
    var actListener: ActDataModel.ActListener? =null
    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // inflater!! throws if the framework passes null.
        return inflater!!.inflate(R.layout.fragment_act, container, false)
    }
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The cast throws if the layout has no recyclerView view.
        val recyclerView = view?.findViewById<RecyclerView>(R.id.recyclerView) as RecyclerView
        recyclerView.layoutManager = LinearLayoutManager(this.activity, LinearLayoutManager.VERTICAL, false)
        adapter = ActAdapter(ActDataModel.instance.listActs)
        waitNextAct()
        recyclerView.adapter = adapter

        // Both callbacks ignore the passed list, re-check for the placeholder and redraw the whole
        // list.
        actListener = object  :ActDataModel.ActListener{
            override fun actProgressUpdate(acts: List<ActItem>) {
                waitNextAct()
                adapter?.notifyDataSetChanged()
            }

            override fun actChange(acts: List<ActItem>) {
                waitNextAct()
                adapter?.notifyDataSetChanged()
            }
        }
        ActDataModel.instance.listActListener.add(actListener as ActDataModel.ActListener)


    }

    // Shows a placeholder item while the act list is empty
    fun waitNextAct(){
        // Adds the placeholder only when the size is exactly 0. A null list yields a null size and
        // adds nothing. Once the placeholder is in, the list is no longer empty, so repeated calls
        // never add a second one.
        if (adapter!=null){
            if (adapter!!.actList?.size == 0) {

                val actItem = ActItem()
                actItem.desc ="รอร่วมสนุกกิจกรรมรอบถัดไป"
                actItem.done = 1
                if (adapter != null && adapter!!.actList != null)
                    adapter!!.actList!!.add(actItem)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        actListener?.let {
            // Removes the listener only if it is registered.
            if(ActDataModel.instance.listActListener.contains(it))
                ActDataModel.instance.listActListener.remove(it)
        }

    }
}
