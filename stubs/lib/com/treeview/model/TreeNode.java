/*
 * Stand-in for the tree view library's TreeNode (com.treeview, a modified AndroidTreeView), written from this
 * app's callers: a node with a value, children, parent, expanded state, a view holder and a click listener that is
 * told whether the node's children were already got.
 */
package com.treeview.model;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TreeNode {

    public interface TreeNodeClickListener {
        void onClick(TreeNode node, Object value, boolean isChildGot);
    }

    private final Object mValue;
    private final List<TreeNode> mChildren = new ArrayList<TreeNode>();
    private TreeNode mParent;
    private boolean mExpanded;
    /** Set once children were added: a click then toggles the node instead of asking for them. */
    private boolean mChildGot;
    private BaseNodeViewHolder mViewHolder;
    private TreeNodeClickListener mClickListener;

    public static TreeNode root() {
        return new TreeNode(null);
    }

    public TreeNode(Object value) {
        mValue = value;
    }

    public Object getValue() {
        return mValue;
    }

    public TreeNode getParent() {
        return mParent;
    }

    public List<TreeNode> getChildren() {
        return mChildren;
    }

    public TreeNode addChildren(Collection<TreeNode> nodes) {
        for (TreeNode node : nodes) {
            node.mParent = this;
            mChildren.add(node);
        }
        mChildGot = true;
        return this;
    }

    public void removeAllChildren() {
        for (TreeNode node : mChildren) {
            node.mParent = null;
        }
        mChildren.clear();
    }

    public boolean isChildGot() {
        return mChildGot;
    }

    public boolean isExpanded() {
        return mExpanded;
    }

    public void setExpanded(boolean expanded) {
        mExpanded = expanded;
    }

    public TreeNode setViewHolder(BaseNodeViewHolder viewHolder) {
        mViewHolder = viewHolder;
        viewHolder.mNode = this;
        return this;
    }

    public BaseNodeViewHolder getViewHolder() {
        return mViewHolder;
    }

    public void setClickListener(TreeNodeClickListener listener) {
        mClickListener = listener;
    }

    public TreeNodeClickListener getClickListener() {
        return mClickListener;
    }

    /** Names of the nodes from the top (below the root) down to this one: each value's getName(). */
    public ArrayList<String> getRootToCurNodeNameArr() {
        ArrayList<String> names = new ArrayList<String>();
        for (TreeNode node = this; node.mParent != null; node = node.mParent) {
            names.add(0, nameOf(node.mValue));
        }
        return names;
    }

    private static String nameOf(Object value) {
        try {
            return String.valueOf(value.getClass().getMethod("getName").invoke(value));
        } catch (Exception e) {
            return String.valueOf(value);
        }
    }

    /** Makes a node's row; the tree view wraps it with a container for the node's children. */
    public static abstract class BaseNodeViewHolder<E> {
        protected Context context;
        private TreeNode mNode;
        private View mNodeView;
        private LinearLayout mView;
        private LinearLayout mChildrenContainer;

        public BaseNodeViewHolder(Context context) {
            this.context = context;
        }

        public abstract View createNodeView(TreeNode node, E value);

        /** Told when the node is expanded (true) or collapsed (false). */
        public void toggle(boolean active) {
        }

        @SuppressWarnings("unchecked")
        public View getNodeView() {
            if (mNodeView == null) {
                mNodeView = createNodeView(mNode, (E) mNode.getValue());
            }
            return mNodeView;
        }

        /** The node's row and, below it, its children indented by the container style's paddingLeft. */
        public View getView() {
            return mView;
        }

        public ViewGroup getNodeItemsView() {
            return mChildrenContainer;
        }

        /** Builds the view once, with the tree view's container style. */
        public void initView(int containerStyle) {
            if (mView != null) {
                return;
            }
            mView = new LinearLayout(context);
            mView.setOrientation(LinearLayout.VERTICAL);
            mView.addView(getNodeView());
            mChildrenContainer = new LinearLayout(context);
            mChildrenContainer.setOrientation(LinearLayout.VERTICAL);
            TypedArray a = context.obtainStyledAttributes(containerStyle, new int[] {android.R.attr.paddingLeft});
            int indent = a.getDimensionPixelSize(0, (int) (20 * context.getResources().getDisplayMetrics().density));
            a.recycle();
            mChildrenContainer.setPadding(indent, 0, 0, 0);
            mChildrenContainer.setVisibility(View.GONE);
            mView.addView(mChildrenContainer);
        }
    }
}
