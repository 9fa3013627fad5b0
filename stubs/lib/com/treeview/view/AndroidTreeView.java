/*
 * Stand-in for the tree view library's AndroidTreeView (com.treeview, a modified AndroidTreeView), written from this
 * app's callers: renders a TreeNode tree as nested rows (each node's view holder row, its children indented below),
 * expands or collapses a node on click and calls the node's listener, saves and restores the expanded nodes, and
 * keeps the current selected node.
 */
package com.treeview.view;

import android.animation.LayoutTransition;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.treeview.model.TreeNode;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AndroidTreeView {
    private final Context mContext;
    private final TreeNode mRoot;
    private final LinearLayout mRootContainer;
    private boolean mAnimation;
    private boolean mUse2dScroll;
    private int mContainerStyle;
    private TreeNode mCurSelectedNode;

    public AndroidTreeView(Context context, TreeNode root) {
        mContext = context;
        mRoot = root;
        mRootContainer = new LinearLayout(context);
        mRootContainer.setOrientation(LinearLayout.VERTICAL);
    }

    public void setDefaultAnimation(boolean animation) {
        mAnimation = animation;
    }

    public void setUse2dScroll(boolean use2dScroll) {
        mUse2dScroll = use2dScroll;
    }

    public void setDefaultContainerStyle(int style) {
        mContainerStyle = style;
    }

    /** The tree's view, in a horizontal scroll view when 2d scroll is on. */
    public View getView() {
        expandNode(mRoot);
        if (!mUse2dScroll) {
            return mRootContainer;
        }
        HorizontalScrollView scrollView = new HorizontalScrollView(mContext);
        scrollView.addView(mRootContainer);
        return scrollView;
    }

    public TreeNode getCurSelectedNode() {
        return mCurSelectedNode;
    }

    public void setCurSelectedNode(TreeNode node) {
        mCurSelectedNode = node;
    }

    /** Shows the node's children, rebuilt from its current child list. */
    public void expandNode(TreeNode node) {
        ViewGroup container = childrenContainer(node);
        container.removeAllViews();
        for (TreeNode child : node.getChildren()) {
            container.addView(nodeView(child));
        }
        container.setVisibility(View.VISIBLE);
        node.setExpanded(true);
        if (node != mRoot) {
            node.getViewHolder().toggle(true);
        }
    }

    private void collapseNode(TreeNode node) {
        childrenContainer(node).setVisibility(View.GONE);
        node.setExpanded(false);
        node.getViewHolder().toggle(false);
    }

    private ViewGroup childrenContainer(TreeNode node) {
        if (node == mRoot) {
            return mRootContainer;
        }
        nodeView(node);
        return node.getViewHolder().getNodeItemsView();
    }

    private View nodeView(final TreeNode node) {
        TreeNode.BaseNodeViewHolder holder = node.getViewHolder();
        if (holder.getView() == null) {
            holder.initView(mContainerStyle);
            if (mAnimation) {
                // animates the children showing and hiding
                ((ViewGroup) holder.getView()).setLayoutTransition(new LayoutTransition());
            }
            holder.getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onNodeClick(node);
                }
            });
        }
        return holder.getView();
    }

    private void onNodeClick(TreeNode node) {
        boolean childGot = node.isChildGot();
        if (childGot) {
            if (node.isExpanded()) {
                collapseNode(node);
            } else {
                expandNode(node);
            }
        }
        if (node.getClickListener() != null) {
            node.getClickListener().onClick(node, node.getValue(), childGot);
        }
    }

    /** The expanded nodes, each as the path of child indexes from the root ("0:2"), separated by ';'. */
    public String getSaveState() {
        StringBuilder state = new StringBuilder();
        collectExpanded(mRoot, "", state);
        return state.toString();
    }

    private void collectExpanded(TreeNode node, String path, StringBuilder state) {
        List<TreeNode> children = node.getChildren();
        for (int i = 0; i < children.size(); i++) {
            if (children.get(i).isExpanded()) {
                state.append(path).append(i).append(';');
                collectExpanded(children.get(i), path + i + ":", state);
            }
        }
    }

    /** Expands the nodes named in a saved state and collapses the others. */
    public void restoreState(String state) {
        restoreExpanded(mRoot, "", new HashSet<String>(Arrays.asList(state.split(";"))));
    }

    private void restoreExpanded(TreeNode node, String path, Set<String> expanded) {
        List<TreeNode> children = node.getChildren();
        for (int i = 0; i < children.size(); i++) {
            TreeNode child = children.get(i);
            if (expanded.contains(path + i)) {
                expandNode(child);
                restoreExpanded(child, path + i + ":", expanded);
            } else if (child.isExpanded()) {
                collapseNode(child);
            }
        }
    }
}
