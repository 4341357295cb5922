/*
 * Supplies a tab pager with a fixed list of 22 titled channels, each shown as a page built by
 * ChannelFragment.newInstance from that channel's URL. The constructor fills the channel list
 * once. The inherited getCount and getItem call createFragments, which maps that list in order to
 * fragments. getPageTitle reads the same list, so a list position is both the page index and the
 * title index.
 */
package com.torvevan.modfuts.cpu.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.torvevan.modfuts.cpu.fragment.ChannelFragment;

import java.util.ArrayList;
import java.util.List;

public class ChannelAdapter extends FragmentTabAdapter {

    /**
     * Ordered list filled in the constructor and not changed elsewhere in this class; its order
     * fixes the tab order and the index that createFragments and getPageTitle both use.
     */
    private List<Channel> channels;

    public ChannelAdapter(FragmentManager fm) {
        super(fm);
        channels = new ArrayList<>();
        // Each entry pairs a tab title with the URL its page loads; adding, removing or reordering
        // entries here changes the tabs, since nothing else lists them.
        channels.add(new Channel("推荐", "https://cpu.baidu.com/1022/YOUR_APP_ID?scid=42214"));
        channels.add(new Channel("娱乐", "https://cpu.baidu.com/1001/YOUR_APP_ID?scid=42215"));
        channels.add(new Channel("体育", "https://cpu.baidu.com/1002/YOUR_APP_ID?scid=42216"));
        channels.add(new Channel("热点", "https://cpu.baidu.com/1021/YOUR_APP_ID?scid=42217"));
        channels.add(new Channel("美女", "https://cpu.baidu.com/1024/YOUR_APP_ID?scid=42218"));
        channels.add(new Channel("本地", "https://cpu.baidu.com/1080/YOUR_APP_ID?scid=42219"));
        channels.add(new Channel("视频", "https://cpu.baidu.com/1033/YOUR_APP_ID?scid=42220"));
        channels.add(new Channel("搞笑", "https://cpu.baidu.com/1025/YOUR_APP_ID?scid=42221"));
        channels.add(new Channel("时尚", "https://cpu.baidu.com/1009/YOUR_APP_ID?scid=42222"));
        channels.add(new Channel("财经", "https://cpu.baidu.com/1006/YOUR_APP_ID?scid=42223"));
        channels.add(new Channel("房产", "https://cpu.baidu.com/1008/YOUR_APP_ID?scid=42224"));
        channels.add(new Channel("女人", "https://cpu.baidu.com/1034/YOUR_APP_ID?scid=42225"));
        channels.add(new Channel("健康", "https://cpu.baidu.com/1043/YOUR_APP_ID?scid=42226"));
        channels.add(new Channel("母婴", "https://cpu.baidu.com/1042/YOUR_APP_ID?scid=42227"));
        channels.add(new Channel("萌萌哒", "https://cpu.baidu.com/1065/YOUR_APP_ID?scid=42228"));
        channels.add(new Channel("科技", "https://cpu.baidu.com/1013/YOUR_APP_ID?scid=42229"));
        channels.add(new Channel("生活", "https://cpu.baidu.com/1035/YOUR_APP_ID?scid=42230"));
        channels.add(new Channel("游戏", "https://cpu.baidu.com/1040/YOUR_APP_ID?scid=42231"));
        channels.add(new Channel("动漫", "https://cpu.baidu.com/1055/YOUR_APP_ID?scid=42233"));
        channels.add(new Channel("汽车", "https://cpu.baidu.com/1007/YOUR_APP_ID?scid=42234"));
        channels.add(new Channel("手机", "https://cpu.baidu.com/1005/YOUR_APP_ID?scid=42235"));
        channels.add(new Channel("军事", "https://cpu.baidu.com/1012/YOUR_APP_ID?scid=42236"));
    }

    @Override
    protected Fragment[] createFragments() {
        // Builds a new array on every call, one fragment per channel, so with 22 channels index i
        // holds the page for channels.get(i).
        Fragment[] fragments = new Fragment[channels.size()];
        for (int index = 0; index < fragments.length; index ++) {
            fragments[index] = ChannelFragment.newInstance(channels.get(index).getUrl());
        }
        return fragments;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Uses the same index as createFragments, so each title matches its page; a position
        // outside 0 to channels.size()-1 throws IndexOutOfBoundsException from the list.
        return channels.get(position).getTitle();
    }

    /**
     * Holder of a title and a URL; as a non-static inner class, each instance is tied to its
     * ChannelAdapter.
     */
    public class Channel {
        private String title;

        private String url;

        public Channel(String title, String url) {
            this.title = title;
            this.url = url;
        }

        public String getUrl() {
            return url;
        }

        public String getTitle() {
            return title;
        }
    }
}
