/*
 * A ListView that shows SongBean rows through its inner SongAdapter, which reads the view's own
 * songs list and highlights the row whose id equals selectedSongId. setSongs replaces the list
 * contents, while playSong and setSelSongId change the highlighted song and redraw the rows. Row
 * taps go to the OnSongClickListener with a position that has the header rows taken off. Every
 * constructor calls initView, which must run before any other method because it creates the list
 * and the adapter.
 */
package com.solrerel.voice.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solrerel.voice.wifiassistant.R;

import java.util.ArrayList;
import java.util.List;

import net.evdenex.app.telphone.core.SongBean;

/**
 * 播放界面，列表界面
 *
 */
public class SongListView extends ListView implements  AdapterView.OnItemClickListener, View.OnClickListener {
    private Context context;
    private List songs;
    private OnSongClickListener listener;
    private SongAdapter adapter;
    private int selectedIndex = -1;
    /**
     * Starts at -1, so no row is highlighted unless a song's id is -1.
     */
    private int selectedSongId = -1;//被选中的音乐id

    @Override
    public void onClick(View v) {
    }

    public interface OnSongClickListener {
        void onSongClick(int position, SongBean song);
    }
    public SongListView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public SongListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public SongListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    /**
     * Subtracts the header count from the raw list position: with 1 header, position 3 becomes
     * data index 2. Any position inside the header range maps to 0.
     */
    public final int toDataPosition(int position) {
        if (position >= getHeaderViewsCount()) {
            return position - getHeaderViewsCount();
        }
        return 0;
    }

    /**
     * songs is assigned before setAdapter, so the adapter's getCount finds a list and not null.
     */
    public final void initView() {
        adapter = new SongAdapter();
        songs = new ArrayList();
        setAdapter(adapter);
        setOnItemClickListener(this);
    }

    public void refreshList() {
        adapter.notifyDataSetChanged();
    }

    /**
     * 设置是否测单曲在播放
     * @param song
     */
    public boolean playSong(SongBean song ) {
        // Tapping the song that is already selected toggles its play flag, redraws and returns
        // false. Any other song is set to playing, becomes the selection and returns true;
        // setSelSongId does the redraw.
        if( selectedSongId == song.getId() ){
            song.setPlay( !song.isPlay() );
            adapter.notifyDataSetChanged();
            return false;
        }else{
            song.setPlay( true);
            setSelSongId(song.getId() );
            return true;
        }
    }

    /**
     * 设置数据
     * @param songs
     */
    public void setSongs(List songs) {
        // The caller's list is copied into the view's own list, not kept. A null argument just
        // empties the list.
        this.songs.clear();
        if (songs != null) {
            this.songs.addAll(songs);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (listener != null) {
            // The item is fetched with the raw position because, when headers exist, ListView
            // wraps the adapter and applies the header offset itself. Only the index passed to the
            // listener is converted.
            listener.onSongClick(toDataPosition(position), (SongBean) parent.getAdapter().getItem(position));
        }
    }

    public void setOnSongListListener(OnSongClickListener listener) {
        this.listener = listener;
    }

    /**
     * Every row is redrawn so the marker and colour move from the old song to the new one.
     */
    public void setSelSongId(int selectId) {
        selectedSongId = selectId;
        refreshList();
    }

    /*
     * 适配器
     * */
    public class SongAdapter extends BaseAdapter {
        @Override
        public SongBean getItem(int position) {
            return (SongBean) songs.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the id, so ids follow the list order and not the song
            // ids.
            return position;
        }

        @Override
        public int getCount() {
            return songs.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder2 holder = null;

            // A new row is inflated and its child views are cached in a ViewHolder2 tag only when
            // no recycled view is offered. A recycled row reuses its tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.view_soundbox_song_list_item, parent, false);
                holder = new ViewHolder2();
                holder.icon = (ImageView) convertView.findViewById(R.id.ImageView_cycle_icon);
                holder.nameView = (TextView) convertView.findViewById(R.id.TextView_songName);
                holder.singerView = (TextView) convertView.findViewById(R.id.TextView_singer);
                holder.selectedView = convertView.findViewById(R.id.v_selected);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder2) convertView.getTag();
            }

            SongBean song = (SongBean) songs.get(position);

            // The selected song gets the visible marker and the primary colour. Its text is set
            // again after the if/else.
            if( selectedSongId == song.getId() ){ //选中样式
                holder.nameView.setText( song.getSongName());
                holder.singerView.setText( song.getSinger());
                holder.selectedView.setVisibility(VISIBLE);
                holder.singerView.setTextColor( getResources().getColor(R.color.colorPrimary));
                holder.nameView.setTextColor( getResources().getColor(R.color.colorPrimary));
            } else {
                // Drawing an unselected row clears that song's play flag, so only the selected
                // song keeps a play state once its row has been drawn.
                song.setPlay( false);
                holder.selectedView.setVisibility(INVISIBLE);
                holder.singerView.setTextColor( getResources().getColor(R.color.colorBlack_8A));
                holder.nameView.setTextColor( getResources().getColor(R.color.colorBlack_8A));
            }
            holder.singerView.setText( song.getSinger());
            holder.nameView.setText( song.getSongName());
            return convertView;
        }


        public class ViewHolder2 {
            public TextView nameView;
            public TextView singerView;
            public ImageView icon;
            public View selectedView;
        }
    }

}
