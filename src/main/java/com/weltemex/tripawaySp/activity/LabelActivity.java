/*
 * Lets the user choose items from one of five lists and save the choice to the server; the list is
 * picked by the "type" intent extra. onCreate runs initView, which reads type and sets up the
 * title bar, and then queryInfo. queryInfo loads tags (types 0–2) or languages (type 3) over HTTP,
 * or uses a fixed list (type 4), and draws each entry as a chip in a FlowLayout. Each chip carries
 * its model object or list index as its view tag, and the click listeners change the "yes"/"no"
 * selected string on that shared object. saveLabel later reads those flags, posts the chosen ids,
 * and on success returns the chosen names to the caller through setResult before finishing.
 */
package com.weltemex.tripawaySp.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltemex.tripawaySp.R;
import com.weltemex.tripawaySp.bean.Label;
import com.weltemex.tripawaySp.bean.Language;
import com.weltemex.tripawaySp.net.HttpUtil;
import com.weltemex.tripawaySp.net.Url;
import com.weltemex.tripawaySp.utils.DensityUtil;
import com.weltemex.tripawaySp.utils.StringUtils;
import com.weltemex.tripawaySp.utils.ToastUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.wefika.flowlayout.FlowLayout;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LabelActivity extends BaseActivity implements OnClickListener {

	/**
	 * Row holding the free-text input and add button; it is shown only for types 0–2, the types
	 * addlabel can post.
	 */
	private LinearLayout add_label_linearlayout;
	/**
	 * Stays -1 when the intent has no "type" extra; queryInfo then sends the tag request with no
	 * type parameter.
	 */
	private int type = -1;
	private EditText info_edt;
	private TextView addLabel;
	private TextView saveBtn;
	/**
	 * Chosen education string for type 4. It starts as the "education" intent extra and is
	 * replaced by mEducationOnClickListener; saveLabel sends and returns it as it stands.
	 */
	private String education;
	
	FlowLayout flowLayout;
	/**
	 * Label models for types 0–2. Chips hold these same objects as tags, so a toggle on screen
	 * changes the entry that saveLabel later reads.
	 */
	List<Label> labels = new ArrayList<Label>();
	/**
	 * Filled only by the type 4 branch of initView, in display order; the chip index used as a tag
	 * refers to this order.
	 */
	List<String> educations = new ArrayList<String>();
	/**
	 * Language models for type 3, shared with the chips in the same way as labels.
	 */
	List<Language> languages = new ArrayList<Language>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.label_activity);
		// initView must come first, because queryInfo branches on type, which initView reads from
		// the intent.
		initView();
		queryInfo();
	}

	@Override
	protected void initView() {
		add_label_linearlayout = (LinearLayout) findViewById(R.id.add_label_linearlayout);
		flowLayout = (FlowLayout) findViewById(R.id.clubtype_flowlayout);
		addLabel = (TextView) findViewById(R.id.add_label);
		
		
		type = getIntent().getIntExtra("type", -1);
		// Each case sets the title and whether the add-tag row is visible; only cases 0–2 show
		// that row.
		switch (type) {
		case 0:{
			initTitleLayout("标签", "保存");
			add_label_linearlayout.setVisibility(View.VISIBLE);
			break;
		}
		case 1:{
			initTitleLayout("服务区域", "保存");
			add_label_linearlayout.setVisibility(View.VISIBLE);
			break;
		}
		case 2:{
			initTitleLayout("服务内容", "保存");
			add_label_linearlayout.setVisibility(View.VISIBLE);
			break;
		}
		case 3:{
			initTitleLayout("语言", "保存");
			add_label_linearlayout.setVisibility(View.GONE);
			break;
		}
		case 4:{
			initTitleLayout("学历", "保存");
			add_label_linearlayout.setVisibility(View.GONE);
			// If the extra is absent, education is null, no chip equals it in addFlowViewE, and so
			// none starts highlighted.
			education = getIntent().getStringExtra("education");
			educations.add("小学");
			educations.add("初中");
			educations.add("中专/技校");
			educations.add("高中");
			educations.add("专科");
			educations.add("本科");
			educations.add("硕士");
			educations.add("博士");
			break;
		}
		}
		
		// The add button is wired for every type, although it is hidden for types 3 and 4.
		addLabel.setOnClickListener(this);
	}
	
	/**
	 * Maps type to the query's "type" value for tags; types 3 and 4 return early because they load
	 * languages or use the built-in list instead.
	 */
	private void queryInfo() {
		RequestParams params = new RequestParams();
		if (type==0) {
			params.put("type", "interest");
		}else if (type==1) {
			params.put("type", "footprint");
		}else if (type==2) {
			params.put("type", "serv_area");
		}else if (type==3) {
			queryLanguage();
			return;
		}else if (type==4) {
			addFlowViewE(educations, flowLayout);
			return;
		}
		// The failure handlers only call super, so a failed request leaves the chip area empty and
		// shows nothing to the user.
		HttpUtil.get("http://app.sample.example/api/basic/tags", params, new JsonHttpResponseHandler(){
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
	            super.onFailure(statusCode, headers, responseString, throwable);
	        }
	        @Override
	        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
	            super.onFailure(statusCode, headers, throwable, errorResponse);
	        }
	        @Override
	        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
	        	super.onSuccess(statusCode, headers, response);
				String code = response.optString("code");
				// Chips are drawn only when code equals this string and a data array is present;
				// any other response is ignored.
				if ("00000".equals(code)) {
					JSONArray array = response.optJSONArray("data");
					if (array!=null) {
						// Clearing first keeps a repeated response from adding the same tags
						// twice.
						labels.clear();
						for (int i=0;i<array.length();i++) {
							JSONObject jsonObject = array.optJSONObject(i);
							Label label = new Label();
							int tagId = jsonObject.optInt("tagId");
							label.setTagId(tagId);
							String tagName = jsonObject.optString("tagName");
							label.setTagName(tagName);
							// Selected is kept as a string and later compared with "yes" and "no";
							// any other value renders the chip unstyled.
							String selected = jsonObject.optString("selected");
							label.setSelected(selected);
							labels.add(label);
						}
						addFlowView(labels, flowLayout);
					}
				}
	        }
        });
	}
     
	/**
	 * Loads the language list for type 3 and handles the response the same way queryInfo handles
	 * tags.
	 */
	private void queryLanguage() {
		RequestParams params = new RequestParams();
		HttpUtil.get("http://app.sample.example/api/basic/lang", params, new JsonHttpResponseHandler(){
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
	            super.onFailure(statusCode, headers, responseString, throwable);
	        }
	        @Override
	        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
	            super.onFailure(statusCode, headers, throwable, errorResponse);
	        }
	        @Override
	        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
	        	super.onSuccess(statusCode, headers, response);
				String code = response.optString("code");
				if ("00000".equals(code)) {
					JSONArray array = response.optJSONArray("data");
					if (array!=null) {
						// Cleared before refilling so the list matches the latest response.
						languages.clear();
						for (int i=0;i<array.length();i++) {
							JSONObject jsonObject = array.optJSONObject(i);
							Language language = new Language();
							String shortName = jsonObject.optString("shortName");
							language.setShortName(shortName);
							int languageId = jsonObject.optInt("languageId");
							language.setLanguageId(languageId);
							String selected = jsonObject.optString("selected");
							language.setSelected(selected);
							String langName = jsonObject.optString("langName");
							language.setLangName(langName);
							languages.add(language);
						}
						addFlowViewL(languages, flowLayout);
					}
				}
	        }
        });
	}
	
	/**
	 * Rebuilds all language chips. An entry whose selected is neither "yes" nor "no" gets neither
	 * style and keeps the TextView defaults.
	 */
	private void addFlowViewL(List<Language> items, FlowLayout flowLayout) {
		flowLayout.removeAllViews();
		for (int i = 0; i < items.size(); i++) {
			TextView newView = new TextView(this);
			if (items.get(i).getSelected().equals("no")) {
				newView.setTextColor(Color.parseColor("#484848"));
				newView.setBackgroundResource(R.drawable.shape_label_bg);
			}else if(items.get(i).getSelected().equals("yes")) {
				newView.setTextColor(Color.WHITE);
				newView.setBackgroundResource(R.drawable.shape_label_selected);
			}
			newView.setText(items.get(i).getLangName());
			// The tag is the Language object itself, so mLanguageOnClickListener changes the same
			// instance held in languages.
			newView.setTag(items.get(i));
			newView.setGravity(Gravity.CENTER);
			FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			// Each side gets DensityUtil.dip2px(this, 4) as its margin, giving equal spacing
			// between chips.
			params.rightMargin = DensityUtil.dip2px(this, 4);
			params.bottomMargin = DensityUtil.dip2px(this, 4);
			params.topMargin = DensityUtil.dip2px(this, 4);
			params.leftMargin = DensityUtil.dip2px(this, 4);
			newView.setLayoutParams(params);
			newView.setOnClickListener(mLanguageOnClickListener);
			flowLayout.addView(newView);
		}
	}
	
	/**
	 * Also looks up info_edt and saveBtn, so those fields are set only when initView reaches one
	 * of cases 0–4.
	 */
	private void initTitleLayout(String title, final String text) {
		info_edt = (EditText) findViewById(R.id.info_edt);
		TextView titleTV = (TextView) findViewById(R.id.second_title_text);
		LinearLayout backButton = (LinearLayout) findViewById(R.id.layout_back_button);
		saveBtn = (TextView) findViewById(R.id.event_commit_button);
		saveBtn.setVisibility(View.VISIBLE);
		titleTV.setText(title);
		saveBtn.setText(text);
		saveBtn.setOnClickListener(this);
		// The back button uses mOnClickListener rather than this activity's onClick.
		backButton.setOnClickListener(mOnClickListener);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.event_commit_button:{
			saveLabel();
			break;
		}
		case R.id.add_label:{
			// Empty input shows a toast and posts nothing.
			if (StringUtils.isEmpty(info_edt.getText().toString())) {
				ToastUtil.showToast(this, "请输入内容");
				break;
			}
			// Rejoins the pieces with ASCII commas. For example "a，b,c" splits to ["a","b","c"]
			// and becomes "a,b,c", and "a," becomes "a" because String.split drops trailing empty
			// strings.
			String[] strings = splitOnCommas(info_edt.getText().toString());
			String joined = "";
			for (int i=0;i<strings.length;i++) {
				if (i==strings.length-1) {
					joined += strings[i];
				}else{
					joined += strings[i]+",";
				}
			}
			addlabel(joined);
			break;
		}
		}
	}
	
	/**
	 * Posts typed tags under the current type. For types other than 0–2 the body carries "tags"
	 * with no "type" key.
	 */
	private void addlabel(String tags) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("tags", tags);
			if (type==0) {
				jsonObject.put("type", "interest");
			}else if (type==1) {
				jsonObject.put("type", "footprint");
			}else if (type==2) {
				jsonObject.put("type", "serv_area");
			}
			// The UTF-8 StringEntity constructor can throw UnsupportedEncodingException, which is
			// caught below along with JSONException.
			StringEntity stringEntity = new StringEntity(jsonObject.toString(), "UTF-8");
			HttpUtil.post("http://app.sample.example/api/userInfo/tags", stringEntity, new JsonHttpResponseHandler(){
				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		            super.onFailure(statusCode, headers, responseString, throwable);
		        }
		        @Override
		        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
		            super.onFailure(statusCode, headers, throwable, errorResponse);
		        }
		        @Override
		        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		        	super.onSuccess(statusCode, headers, response);
					String code = response.optString("code");
					if (code.equals("00000")) {
						JSONArray array = response.optJSONArray("data");
						if (array!=null) {
							// Returned tags are appended to labels and not replacing them, so
							// existing chips keep their selection.
							for (int i=0;i<array.length();i++) {
								try {
									JSONObject jsonObject = array.getJSONObject(i);
									Label label = new Label();
									label.setTagName(jsonObject.optString("tagName"));
									label.setSelected(jsonObject.optString("tagName"));
									// The final selected state is "yes", so new tags render
									// highlighted and are included by the next saveLabel.
									label.setSelected("yes");
									label.setTagId(jsonObject.optInt("tagId"));
									labels.add(label);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							// Redraws every chip from labels, which puts the appended tags at the
							// end.
							addFlowView(labels, flowLayout);
						}
					}
		        }
	        });
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	// Splits the input on both ASCII and full-width commas.
	private String[] splitOnCommas(String text) {
		// The first pass counts the total pieces. For "a，b,c", split(",") gives ["a，b","c"], and
		// the full-width splits give 2 and 1 pieces, so allLength is 3. Input made only of ASCII
		// commas gives an empty array, and addlabel receives "".
		String[] strings = text.split(",");
		int allLength = 0;
		for(int i=0;i<strings.length;i++){
			String[] parts = strings[i].split("，");
			allLength += parts.length;
		}
		String[] pieces = new String[allLength];
		int k = 0;
		// The second pass copies each group's pieces at offset k, which then advances by that
		// group's length, so pieces keeps the input order.
		for(int j=0;j<strings.length;j++){
			String[] parts = strings[j].split("，");
			for(int l=0;l<parts.length;l++){
				pieces[k+l] = parts[l];
			}
			k += parts.length;
		}
		return pieces;
	}
	
	/**
	 * Builds comma-separated ids and names from the entries whose selected is "yes", in list
	 * order. For example, selected ids 3 and 7 give ids "3,7". Type 4 leaves both strings empty
	 * and sends education instead.
	 */
	private void saveLabel() {
		String ids = "";
		String names = "";
		if (type==3) {
			List<Language> selectedLanguages = new ArrayList<Language>();
			for (int i=0;i<languages.size();i++) {
				if (languages.get(i).getSelected().equals("yes")) {
					selectedLanguages.add(languages.get(i));
				}
			}
			for (int j=0;j<selectedLanguages.size();j++) {
				if (j==selectedLanguages.size()-1) {
					ids += selectedLanguages.get(j).getLanguageId();
					names += selectedLanguages.get(j).getLangName().toString();
				}else{
					ids += selectedLanguages.get(j).getLanguageId()+",";
					names += selectedLanguages.get(j).getLangName().toString()+",";
				}
			}
		}else if (type==4) {
		}else {
			List<Label> selectedLabels = new ArrayList<Label>();
			for (int i=0;i<labels.size();i++) {
				if (labels.get(i).getSelected().equals("yes")) {
					selectedLabels.add(labels.get(i));
				}
			}
			for (int j=0;j<selectedLabels.size();j++) {
				if (j==selectedLabels.size()-1) {
					ids += selectedLabels.get(j).getTagId();
					names += selectedLabels.get(j).getTagName().toString();
				}else{
					ids += selectedLabels.get(j).getTagId()+",";
					names += selectedLabels.get(j).getTagName().toString()+",";
				}
			}
		}
		try {
			// A final copy is needed so the anonymous response handler can read names.
			final String resultString = names;
			JSONObject jsonObject = new JSONObject();
			JSONObject tagsObject = new JSONObject();
			// Types 0–2 nest the ids in a "tags" object keyed by the type name; languages and
			// education are top-level fields.
			if (type==0) {
				tagsObject.put("interest", ids);
				jsonObject.put("tags", tagsObject);
			}else if (type==1) {
				tagsObject.put("footprint", ids);
				jsonObject.put("tags", tagsObject);
			}else if (type==2) {
				tagsObject.put("serv_area", ids);
				jsonObject.put("tags", tagsObject);
			}else if(type == 3){
				jsonObject.put("languages", ids);
			}else if(type == 4){
				jsonObject.put("education", education);
			}
			StringEntity stringEntity = new StringEntity(jsonObject.toString(),"UTF-8");
			HttpUtil.post(Url.userInfo_Edit_Url, stringEntity, new JsonHttpResponseHandler(){
				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		            super.onFailure(statusCode, headers, responseString, throwable);
		        }
		        @Override
		        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
		            super.onFailure(statusCode, headers, throwable, errorResponse);
		        }
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					// Only this success code closes the screen; any other response or failure
					// keeps the activity open and shows nothing.
					if (response.optString("code").equals("00000")) {
						Intent intent = new Intent();
						// The result extra uses the same key as the request field, carrying names
						// instead of ids. For type 4 it carries the education string.
						if (type==0) {
							intent.putExtra("interest", resultString);
						}else if (type==1) {
							intent.putExtra("footprint", resultString);
						}else if (type==2) {
							intent.putExtra("serv_area", resultString);
						}else if (type==3) {
							intent.putExtra("languages", resultString);
						}else if (type==4) {
							intent.putExtra("education", education);
						}
						// The caller receives result code 1001. For type -1 the intent has no
						// extras.
						setResult(1001, intent);
						LabelActivity.this.finish();
						// Called after finish() to run the closing transition.
						activityAnimationClose();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same chip construction as addFlowViewL but for Label objects, with each tag pointing into
	 * labels.
	 */
	private void addFlowView(List<Label> items, FlowLayout flowLayout) {
		flowLayout.removeAllViews();
		for (int i = 0; i < items.size(); i++) {
			TextView newView = new TextView(this);
			if (items.get(i).getSelected().equals("no")) {
				newView.setTextColor(Color.parseColor("#484848"));
				newView.setBackgroundResource(R.drawable.shape_label_bg);
			}else if(items.get(i).getSelected().equals("yes")) {
				newView.setTextColor(Color.WHITE);
				newView.setBackgroundResource(R.drawable.shape_label_selected);
			}
			newView.setText(items.get(i).getTagName());
			newView.setTag(items.get(i));
			newView.setGravity(Gravity.CENTER);
			FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			params.rightMargin = DensityUtil.dip2px(this, 4);
			params.bottomMargin = DensityUtil.dip2px(this, 4);
			params.topMargin = DensityUtil.dip2px(this, 4);
			params.leftMargin = DensityUtil.dip2px(this, 4);
			newView.setLayoutParams(params);
			newView.setOnClickListener(mLabelOnClickListener);
			flowLayout.addView(newView);
		}
	}
	
	/**
	 * Highlights the chip whose text equals education. The tag is the list index, not an object,
	 * because plain strings carry no selected flag.
	 */
	private void addFlowViewE(List<String> items, FlowLayout flowLayout) {
		flowLayout.removeAllViews();
		for (int i = 0; i < items.size(); i++) {
			TextView newView = new TextView(this);
			if (!items.get(i).equals(education)) {
				newView.setTextColor(Color.parseColor("#484848"));
				newView.setBackgroundResource(R.drawable.shape_label_bg);
			}else{
				newView.setTextColor(Color.WHITE);
				newView.setBackgroundResource(R.drawable.shape_label_selected);
			}
			newView.setText(items.get(i));
			newView.setTag(i);
			newView.setGravity(Gravity.CENTER);
			FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			params.rightMargin = DensityUtil.dip2px(this, 4);
			params.bottomMargin = DensityUtil.dip2px(this, 4);
			params.topMargin = DensityUtil.dip2px(this, 4);
			params.leftMargin = DensityUtil.dip2px(this, 4);
			newView.setLayoutParams(params);
			newView.setOnClickListener(mEducationOnClickListener);
			flowLayout.addView(newView);
		}
	}
	
	
	OnClickListener mEducationOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			// The index matches the child position because addFlowViewE adds one chip per list
			// entry, in order, after removeAllViews. The loop resets every other chip, so at most
			// one stays highlighted.
			int tag = (Integer) view.getTag();
			for (int i=0;i<flowLayout.getChildCount();i++) {
				TextView textView = (TextView) flowLayout.getChildAt(i);
				if (i==tag) {
					textView.setTextColor(Color.WHITE);
					textView.setBackgroundResource(R.drawable.shape_label_selected);
					// education is updated only here, from the chip text, so saveLabel sends the
					// last tapped level.
					education = textView.getText().toString();
				}else{
					textView.setTextColor(Color.parseColor("#484848"));
					textView.setBackgroundResource(R.drawable.shape_label_bg);
				}
			}
		}
	};
	
	/**
	 * Toggles one language between "yes" and "no" and restyles its chip to match.
	 */
	OnClickListener mLanguageOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			TextView v = (TextView) view;
			Language language = (Language) view.getTag();
			if(language != null){
				if (language.getSelected().equals("yes")) {
					language.setSelected("no");
					v.setTextColor(Color.parseColor("#484848"));
					v.setBackgroundResource(R.drawable.shape_label_bg);
				}else{
					language.setSelected("yes");
					v.setTextColor(Color.WHITE);
					v.setBackgroundResource(R.drawable.shape_label_selected);
				}
				// Copies the new state to every entry in languages with the same languageId,
				// keeping duplicates in step.
				for (int i=0;i<languages.size();i++) {
					if (languages.get(i).getLanguageId()==language.getLanguageId()) {
						languages.get(i).setSelected(language.getSelected());
					}
				}
			}
			
		}
	};
	
	/**
	 * Same toggle as the language listener, applied to Label tags.
	 */
	OnClickListener mLabelOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			TextView v = (TextView) view;
			Label label = (Label) view.getTag();
			if(label != null){
				if (label.getSelected().equals("yes")) {
					label.setSelected("no");
					v.setTextColor(Color.parseColor("#484848"));
					v.setBackgroundResource(R.drawable.shape_label_bg);
				}else{
					label.setSelected("yes");
					v.setTextColor(Color.WHITE);
					v.setBackgroundResource(R.drawable.shape_label_selected);
				}
				// Entries sharing a tagId, such as a tag returned again by addlabel, receive the
				// same state, so saveLabel sees them consistently.
				for (int i=0;i<labels.size();i++) {
					if (labels.get(i).getTagId()==label.getTagId()) {
						labels.get(i).setSelected(label.getSelected());
					}
				}
			}
			
		}
	};
}
