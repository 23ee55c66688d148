/*
 * Shows related programs as expandable parents, with each program's videos as children, and
 * reports a chosen program and video through AdapterCallBackListener. A parent with at most one
 * child shows no expand icon and is itself the click target: it reports its only child, or a Video
 * built from the program's own fields. A parent with more children shows the icon and lets its
 * children report clicks. Selection lives in the model objects: every click first clears all flags
 * with clearOldRelatedSelection and then marks the new choice. The library's expand and collapse
 * events are written back to each program's expand flag.
 */
package net.evvotec.app.tcapp.adapter;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bignerdranch.expandablerecyclerview.ChildViewHolder;
import com.bignerdranch.expandablerecyclerview.ExpandableRecyclerAdapter;
import com.bignerdranch.expandablerecyclerview.ParentViewHolder;

import java.util.ArrayList;
import java.util.List;

import net.evvotec.app.tcapp.R;
import net.evvotec.app.tcapp.WebAPIs.datamodel.ProgramListModel;
import net.evvotec.app.tcapp.WebAPIs.datamodel.Video;
import net.evvotec.app.tcapp.databinding.ItemTopicRelatedBinding;
import net.evvotec.app.tcapp.databinding.ItemTopicRelatedChildBinding;

public class TopicRelateAdapter extends ExpandableRecyclerAdapter<ProgramListModel, Video, TopicRelateAdapter.ParentVH, TopicRelateAdapter.ChildVH> {

    /**
     * The superclass receives the list as passed, possibly null. getParentList returns this field,
     * which is replaced with an empty list when null.
     */
    private List<ProgramListModel> relateModels;
    private AdapterCallBackListener callBackListener;
    private LayoutInflater layoutInflater;

    public TopicRelateAdapter(List<ProgramListModel> relateModels, AdapterCallBackListener callBackListener) {
        super(relateModels);

        this.relateModels = relateModels;
        this.callBackListener = callBackListener;
        if (this.relateModels == null) {
            this.relateModels = new ArrayList<>();
        }

        // Copies the library's expand state into the program at that parent index, after checking
        // that the index is in range.
        setExpandCollapseListener(new ExpandCollapseListener() {
            @Override
            public void onParentExpanded(int parentPosition) {
                if (TopicRelateAdapter.this.relateModels.size() == 0) return;
                if (parentPosition < TopicRelateAdapter.this.relateModels.size()) {
                    TopicRelateAdapter.this.relateModels.get(parentPosition).setExpand(true);
                }
            }

            @Override
            public void onParentCollapsed(int parentPosition) {
                if (TopicRelateAdapter.this.relateModels.size() == 0) return;
                if (parentPosition < TopicRelateAdapter.this.relateModels.size()) {
                    TopicRelateAdapter.this.relateModels.get(parentPosition).setExpand(false);
                }
            }
        });
    }

    @NonNull
    @Override
    public ParentVH onCreateParentViewHolder(@NonNull ViewGroup parentViewGroup, int viewType) {
        // Created on first use from the first parent's context, then reused for both parent and
        // child rows.
        if (layoutInflater == null) {
            layoutInflater = (LayoutInflater) parentViewGroup.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        ItemTopicRelatedBinding topicBinding = DataBindingUtil.inflate(layoutInflater, R.layout.item_topic_related, parentViewGroup, false);

        return new ParentVH(topicBinding);
    }

    @NonNull
    @Override
    public ChildVH onCreateChildViewHolder(@NonNull ViewGroup childViewGroup, int viewType) {
        if (layoutInflater == null) {
            layoutInflater = (LayoutInflater) childViewGroup.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        ItemTopicRelatedChildBinding itemRelatedBinding = DataBindingUtil.inflate(layoutInflater, R.layout.item_topic_related_child, childViewGroup, false);

        return new ChildVH(itemRelatedBinding);
    }

    public class ParentVH extends ParentViewHolder {
        ItemTopicRelatedBinding binding;

        public ParentVH(ItemTopicRelatedBinding itemView) {
            super(itemView.getRoot());

            binding = itemView;
        }

        public void bind(ProgramListModel topicModel) {
            binding.setViewModel(topicModel);
        }
    }

    /**
     * A single child is returned as it is. Otherwise, including when there are no children, a
     * Video is built from the program's EPG name, type and URL, using the EPG image unless it is
     * empty, in which case the program image is used. getChildList and getUrlImageEpg must not
     * return null.
     */
    Video getVideoForParent(ProgramListModel topicModel) {
        if (topicModel.getChildList().size() == 1) {
            return topicModel.getChildList().get(0);
        } else {
            Video relateModel = new Video();
            relateModel.setVideoName(topicModel.getNamEpgTh());
            relateModel.setVideoType(topicModel.getVideoType());
            relateModel.setVideoUrl(topicModel.getVideoUrl());
            relateModel.setUrlImage(!topicModel.getUrlImageEpg().isEmpty() ? topicModel.getUrlImageEpg() : topicModel.getUrlImageProgram());

            return relateModel;
        }
    }

    @Override
    public void onBindParentViewHolder(@NonNull final ParentVH parentViewHolder,
                                       final int parentPosition,
                                       @NonNull final ProgramListModel topicRelated) {
        // The view model is bound before the bounds check, so the row always shows its program.
        parentViewHolder.bind(topicRelated);

        if (relateModels.size() <= parentPosition) {
            return;
        }

        // With one child or none, the expand icon is hidden and the whole row reports a click
        // directly.
        if (relateModels.get(parentPosition).getChildList().size() <= 1) {
            parentViewHolder.binding.iconExpand.setVisibility(View.GONE);
            parentViewHolder.binding.getRoot().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Any exception inside this handler is swallowed, so the callback is
                        // skipped if an earlier step throws.
                        clearOldRelatedSelection(parentPosition);

                        ProgramListModel topicModel = relateModels.get(parentPosition);
                        // Here the program itself is marked selected, while a child click marks
                        // only the video.
                        topicModel.setSelected(true);

                        Video relateModel = getVideoForParent(topicModel);

                        //button click.
                        callBackListener.onChildClick(topicModel, relateModel);
                    } catch (Exception e) {}
                }
            });
        } else {
            // An expandable parent expands on click: the library sets that listener again before
            // each parent bind, replacing one from an earlier bind of this recycled view.
            parentViewHolder.binding.iconExpand.setVisibility(View.VISIBLE);
        }
    }

    /**
     * parentPosition is captured when the row is bound, so the click handler checks it against the
     * current list again before using it.
     */
    @Override
    public void onBindChildViewHolder(@NonNull ChildVH childViewHolder, final int parentPosition,
                                      final int childPosition, @NonNull final Video childConfig) {
        childViewHolder.bind(childConfig);
        childViewHolder.binding.getRoot().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (relateModels == null || relateModels.size() <= parentPosition || relateModels.get(parentPosition).getChildList() == null) {
                    return;
                }

                clearOldRelatedSelection(parentPosition);
                // All program and video flags are cleared first, so exactly one video ends up
                // marked.
                childConfig.setSelected(true);
                //button click.
                callBackListener.onChildClick(relateModels.get(parentPosition), childConfig);
            }
        });
    }

    public class ChildVH extends ChildViewHolder {
        ItemTopicRelatedChildBinding binding;

        public ChildVH(ItemTopicRelatedChildBinding itemView) {
            super(itemView.getRoot());

            binding = itemView;
        }

        public void bind(Video relateModel) {
            binding.setViewModel(relateModel);
        }
    }

    public interface AdapterCallBackListener {
        void onChildClick(ProgramListModel program, Video video);
    }

    @NonNull
    @Override
    public List<ProgramListModel> getParentList() {
        // The library reads its parents through this method, so it sees the null-safe field.
        return (List<ProgramListModel>) relateModels;
    }

    /**
     * Resets the selected flag on every program and every one of its videos; each program's child
     * list must not be null.
     */
    private void clearOldRelatedSelection(int parentPosition) {
        if (relateModels == null) {
            return;
        }

        for (ProgramListModel topicModel : relateModels) {
            topicModel.setSelected(false);
            for (Video relateModel : topicModel.getChildList()) {
                relateModel.setSelected(false);
            }
        }
    }
}
