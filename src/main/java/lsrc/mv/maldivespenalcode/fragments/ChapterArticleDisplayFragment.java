/*
 * Shows the chapters handed over by setDataArray in an expandable list, with
 * ChapterExpandableAdapter supplying chapter rows and their article rows. A tap on an article row
 * sends that article's number to the hosting activity through OnArticleItemSelectedListener.
 */
package lsrc.mv.maldivespenalcode.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import java.util.ArrayList;

import lsrc.mv.maldivespenalcode.adpaters.ChapterExpandableAdapter;
import lsrc.mv.maldivespenalcode.models.Chapter;

/**
 * One part of the code in a tab: its chapters, each expanding into its articles.
 */
public class ChapterArticleDisplayFragment extends Fragment implements ExpandableListView.OnChildClickListener {
    private ArrayList<Chapter> mData = new ArrayList<>();
    private ChapterExpandableAdapter mAdapter;

    /**
     * Must be called before onCreateView, because the adapter is built from mData there; until
     * then mData is an empty list.
     */
    public void setDataArray(ArrayList<Chapter> data) {
        mData = data;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ExpandableListView list = new ExpandableListView(getActivity());
        mAdapter = new ChapterExpandableAdapter(getActivity(), mData);
        list.setAdapter(mAdapter);
        list.setOnChildClickListener(this);
        return list;
    }

    /**
     * The host activity must implement OnArticleItemSelectedListener, or this cast throws.
     * Returning true marks the click as handled.
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        ((OnArticleItemSelectedListener) getActivity()).onArticleSelected(mAdapter.getChild(groupPosition, childPosition).article_number);
        return true;
    }

    public interface OnArticleItemSelectedListener {
        void onArticleSelected(int articleNumber);
    }
}
