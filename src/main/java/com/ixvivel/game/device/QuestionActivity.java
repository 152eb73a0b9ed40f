/*
 * Shows a list of FAQ entries, either the popular list or search results, plus a swipe-to-delete
 * history of opened entries kept in historyquestion.cfg. Two QuestionAdapter instances sit over
 * the shared results array and history list. Network work goes through GameConfig tasks, and their
 * listeners copy data from the GameConfig singleton into results and notify the adapter. Opening
 * an entry moves it to the head of history, saves the file and starts WebViewActivity with its
 * url. GameConfig.requesting stops a pull-to-refresh or search from starting while another request
 * is marked active.
 */
package com.ixvivel.game.device;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import codec.TextTransformer;
import app.ui.ViewUtils;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.miracletek.game.R;
import com.ixvivel.game.BaseActivity;
import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.game.util.AppHelper;
import com.ixvivel.game.util.AppStorage;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class QuestionActivity extends BaseActivity {

    public EditText searchBox;
    public SmartRefreshLayout refreshLayout;
    /**
     * Backing array of resultAdapter. It is null until a hot list or search result is assigned,
     * and getItemCount counts that as zero rows. It is replaced by another array, never edited in
     * place.
     */
    public GameConfig.HotQuestion[] results;
    /**
     * Backing list of historyAdapter, most recently opened first. It is filled from the history
     * file in onCreate and written back by saveHistory after each change.
     */
    public List<GameConfig.HotQuestion> history = new ArrayList<GameConfig.HotQuestion>();
    public QuestionAdapter resultAdapter;
    public QuestionAdapter historyAdapter;
    public TextView titleView;
    public ImageView clearButton;
    public SwipeMenuRecyclerView historyList;

    public final static int defaultIndex = 0;
    /**
     * Set as hotQuestionListener before a HotQuestionTask runs. It ignores result and success,
     * stops the spinner after 750 ms and shows whatever GameConfig now holds as hotQuestions.
     */
    public final GameConfig.ConfigListener refreshCallback = new GameConfig.ConfigListener(){

        @Override
        public void onResult(String result, boolean success) {
            refreshLayout.finishRefresh(750);
            results = GameConfig.getInstance().hotQuestions;
            resultAdapter.notifyDataSetChanged();
        }

    };
    /**
     * Set as searchListener by runSearch. It ignores its arguments, retitles the list as search
     * results and shows GameConfig's configList.
     */
    public final GameConfig.ConfigListener searchCallback = new GameConfig.ConfigListener(){

        @Override
        public void onResult(String result, boolean success) {
            titleView.setText(R.string.question_search_result);
            results = GameConfig.getInstance().configList;
            resultAdapter.notifyDataSetChanged();
        }

    };

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question);
        setupHomeButton();
        setTitle(R.string.question);
        setNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // The config directory is made first, so that the history file inside it can be read here
        // and written later by saveHistory. A failure to create it is only logged.
        AppStorage storage = AppStorage.getInstance();
        File configDir = storage.getConfigFile(null);
        if(!configDir.exists()){
            boolean created = configDir.mkdirs();
            if(!created) {
                AppHelper.logChunked("cannot create download config directory");
            }
        }
        InputStream fis = null;
        try{
            // saveHistory writes this file as JSON passed through TextTransformer.encode. So it is
            // read as UTF-8, decoded, then parsed leniently as a HotQuestion array.
            File historyFile = storage.getConfigFile("historyquestion.cfg");
            if(historyFile.exists()){
                fis = new FileInputStream(historyFile);
                byte[] buffer = new byte[fis.available()];
                int length = fis.read(buffer);
                String encoded = new String(buffer, 0, length, StandardCharsets.UTF_8);
                String json = TextTransformer.getInstance().decode(encoded);
                JsonReader reader = new JsonReader(new StringReader(json));
                reader.setLenient(true);
                GameConfig.HotQuestion[] tmp = (GameConfig.HotQuestion[]) new Gson().fromJson(reader, GameConfig.HotQuestion[].class);
                // Null array elements are dropped so that no row binds a null entry. Any exception
                // leaves history as it was (empty on a fresh activity) and is only logged.
                history.clear();
                for(int i = 0; i < tmp.length; i++){
                    if(tmp[i] != null){
                        history.add(tmp[i]);
                    }
                }
            }
        }catch (Exception e){
            AppHelper.logException("load history question error", e);
        }finally{
            if(fis != null){
                try{
                    fis.close();
                }catch(IOException e){
                    e.printStackTrace();
                }
            }
        }
        titleView = (TextView) findViewById(R.id.hot_question);
        clearButton = (ImageView) findViewById(R.id.question_key_clear);
        // Clearing hides the parent of the clear icon rather than the icon itself, and restores
        // the hot-question list and title.
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((View) clearButton.getParent()).setVisibility(View.INVISIBLE);
                // setText("") also fires afterTextChanged, which repeats the same reset. No search
                // starts because the text is then empty.
                searchBox.setText("");
                titleView.setText(R.string.hot_questions);
                results = GameConfig.getInstance().hotQuestions;
                resultAdapter.notifyDataSetChanged();
            }
        });
        ImageView deleteButton = (ImageView) findViewById(R.id.history_search_delete);
        deleteButton.setOnClickListener(new DeleteHistoryClickListener(this));
        searchBox = (EditText) findViewById(R.id.question_key);
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Empty text hides the clear control and falls back to hot questions, while any
                // text shows it. For example, typing "w" only shows the control, and "wi" also
                // calls runSearch, so typing needs two characters before a search starts.
                if(searchBox.getText().length() > 0) {
                    ((View) clearButton.getParent()).setVisibility(View.VISIBLE);
                }else{
                    ((View) clearButton.getParent()).setVisibility(View.INVISIBLE);
                    titleView.setText(R.string.hot_questions);
                    results = GameConfig.getInstance().hotQuestions;
                    resultAdapter.notifyDataSetChanged();
                }
                if(searchBox.getText().length() > 1) {
                    runSearch(QuestionActivity.this);
                }
            }
        });
        TextView searchButton = (TextView) findViewById(R.id.search);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button searches whatever is typed, even empty or one character, so it is not
                // bound by the watcher's two-character rule.
                runSearch(QuestionActivity.this);
            }
        });
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                // A pull while a request is marked active starts nothing. Otherwise the refresh
                // callback is registered and the popular-questions URL is fetched on the shared
                // thread pool executor.
                GameConfig gc = GameConfig.getInstance();
                // Only one request runs at a time.
                if(!gc.requesting) {
                    gc.requesting = true;
                    gc.hotQuestionListener = refreshCallback;
                    RequestHelper.prepare();
                    new GameConfig.HotQuestionTask(QuestionActivity.this, gc)
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                    new String[]{com.ixvivel.game.util.ApiUrls.url("/faq/api.php?action=faqs&filter=popular&no_answer=1")});
                }
            }
        });
        // resultAdapter is created here because refreshCallback, searchCallback and the clear
        // handlers all notify it.
        resultAdapter = new QuestionAdapter(this, false);
        RecyclerView list = (RecyclerView)findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        list.setAdapter(resultAdapter);
        GameConfig gc = GameConfig.getInstance();
        // Hot questions are reloaded when older than one day.
        if(System.currentTimeMillis() > gc.hotQuestionTime + 86400000L) {
            refreshLayout.autoRefresh();
        }else{
            results = GameConfig.getInstance().hotQuestions;
        }        
        historyAdapter = new QuestionAdapter(this, true);
        historyList = findViewById(R.id.list_history);
        historyList.setLayoutManager(new LinearLayoutManager(this));
        historyList.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        // Each history row gets one right-side swipe item. Its width comes from a dimension
        // resource and its height fills the row.
        historyList.setSwipeMenuCreator(new SwipeMenuCreator() {
            @Override
            public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int i) {
                Context context = QuestionActivity.this;
                int size = context.getResources().getDimensionPixelOffset(R.dimen.gameapp_delete_button_width);
                SwipeMenuItem deleteItem = new SwipeMenuItem(context)
                        .setBackground(R.drawable.gameapp_delete_bg)
                        .setText(R.string.property_setting_macro_delete)
                        .setWidth(size)
                        .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                rightMenu.addMenuItem(deleteItem);
            }
        });
        historyList.setSwipeMenuItemClickListener(new SwipeMenuItemClickListener() {
            @Override
            public void onItemClick(SwipeMenuBridge menuBridge) {
                // The menu is closed before the list changes. The entry at the adapter position is
                // then removed by identity (the first element that is the same object), and the
                // shorter history is saved and redisplayed.
                menuBridge.closeMenu();
                GameConfig.HotQuestion question = history.get(menuBridge.getAdapterPosition());
                for(int i = 0; i < history.size(); i++){
                    if(history.get(i) == question){
                        history.remove(i);
                        break;
                    }
                }
                saveHistory();
                historyAdapter.notifyDataSetChanged();
            }
        });
        historyList.setAdapter(historyAdapter);
    }

    /**
     * Replaces the file with the whole history as JSON. The JSON is encoded by TextTransformer and
     * turned into bytes with the platform default charset. An empty history instead truncates the
     * file to zero length.
     */
    public final void saveHistory(){
        OutputStream out = null;
        try{
            File historyFile = AppStorage.getInstance().getConfigFile("historyquestion.cfg");
            if(history.size() > 0){
                Gson gson = new Gson();
                String json = gson.toJson(history);
                out = new FileOutputStream(historyFile);
                out.write(TextTransformer.getInstance().encode(json).getBytes());
                out.flush();
            }else{
                Writer fw = new FileWriter(historyFile);
                fw.write("");
                fw.flush();
                fw.close();
            }
        }catch (Exception ex){
        }finally{
            // Only the non-empty branch opens out, so only then is there a stream to close here.
            // The writer in the other branch is closed inside that branch.
            if(out != null){
                try{
                    out.flush();
                    out.close();
                }catch (IOException e){
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    /**
     * Puts the question at the head of the history (once), saves the history and opens its page.
     */
    public final void openQuestion(GameConfig.HotQuestion question){
        // Entries are matched by id, not identity, so a new result object replaces the stored copy
        // of the same question. For example, history [A, B, C] becomes [B, A, C] on opening B, and
        // [D, A, B, C] on opening a new D.
        for(int i = 0; i < history.size(); i++){
            if(history.get(i).id == question.id){
                history.remove(i);
                break;
            }
        }
        history.add(0, question);
        saveHistory();
        historyAdapter.notifyDataSetChanged();
        // WebViewActivity reads the url from a Bundle stored under the "data" extra, so both keys
        // must match there.
        Bundle bundle = new Bundle();
        bundle.putString("url", question.url);
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("data", bundle);
        startActivity(intent);
    }

    /**
     * Static and given the activity, so the text watcher and the search button share it. The query
     * is URL-encoded as UTF-8, so "a b&c" becomes "a+b%26c". It is then placed between the search
     * endpoint and a no_answer parameter.
     */
    public static void runSearch(QuestionActivity activity){
        GameConfig gc = GameConfig.getInstance();
        String value = activity.searchBox.getText().toString();
        // Only one request runs at a time.
        if(!gc.requesting){
            // The flag is set before the task starts, and a query made while it is true is
            // dropped, not queued.
            gc.requesting = true;
            gc.searchListener = activity.searchCallback;
            if(value == null){
                value = "";
            }
            RequestHelper.prepare();
            AsyncTask<String, Void, String> task = new GameConfig.SearchTask(gc);
            Executor executor = AsyncTask.THREAD_POOL_EXECUTOR;
            String[] params = new String[1];
            try{
                value = URLEncoder.encode(value, "UTF-8");
            }catch (UnsupportedEncodingException e){
                e.printStackTrace();
            }
            params[0] = ViewUtils.concatThree(com.ixvivel.game.util.ApiUrls.url("/faq/api.php?action=search&q="), value, "&no_answer=1");
            task.executeOnExecutor(executor, params);
        }
    }

    /**
     * One adapter class serves both lists. showHistory picks history or results as the source, and
     * both inflate the same row layout with a single view type.
     */
    public final class QuestionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public final LayoutInflater inflater;
        public final boolean showHistory;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View layout = inflater.inflate(R.layout.question_list_item, parent, false);
            return new ItemViewHolder(layout);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            ItemViewHolder holder = (ItemViewHolder) viewHolder;
            GameConfig.HotQuestion hq;
            
            if(showHistory){
                hq = history.get(position);
            }else{
                hq = results[position];
            }
            // The row number is position+1, so numbering starts at 1 and follows list order. In
            // the history list, 1 is the most recently opened entry.
            holder.indexView.setText(String.valueOf(position+1));
            holder.titleView.setText(hq.title);
            // The click handler captures the entry bound now, so a recycled row opens what it
            // currently shows. openQuestion then reorders history and notifies the adapter.
            final GameConfig.HotQuestion question = hq;
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openQuestion(question);
                }
            };
            holder.itemLayout.setOnClickListener(clickListener);
        }

        @Override
        public int getItemCount() {
            if(showHistory){
                return history == null ? 0 : history.size();
            }else{
                // results stays null until first assigned, which counts as zero rows instead of
                // failing.
                return results == null ? 0 : results.length;
            }
        }
        
        @Override
        public int getItemViewType(int position) {
            return 0;
        }
        
        public QuestionAdapter(Context context, boolean history){   
            this.inflater = LayoutInflater.from(context);
            this.showHistory = history;
        }
        
        /**
         * Holds the row's clickable container and its two text views, looked up once per inflated
         * row.
         */
        public final class ItemViewHolder extends RecyclerView.ViewHolder {

            public final View itemLayout;
            public final TextView titleView, indexView;

            public ItemViewHolder(View view) {
                super(view);
                itemLayout = view.findViewById(R.id.list_item);
                indexView = (TextView) view.findViewById(R.id.index);
                titleView = (TextView) view.findViewById(R.id.title);
            }

        }

    }
}
