/*
 * Shows a searchable list of cities and returns the one the user taps. onCreate binds the views,
 * attaches the text watcher and starts parsing the raw protobuf list on a TaskRunner worker. The
 * parsed list comes back on the main thread through onCitiesLoaded, which stores it in cities and
 * runs filter. filter rebuilds the visible list in CityAdapter each time the text changes. A row
 * tap goes through onCityChosen, which packs the city into CityData JSON and finishes with
 * RESULT_OK.
 */
package hu.lorvaza.newsfeedlauncher.newsFeed.weather.cityChooser;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.Unbinder;
import hu.lorvaza.newsfeedlauncher.theme.ThemeHelper;
import hu.lorvaza.newsfeedlauncher.NewsFeedApplication;
import hu.lorvaza.newsfeedlauncher.R;
import hu.lorvaza.newsfeedlauncher.TaskRunner;
import hu.lorvaza.weatherList.CityListOuterClass$CityList;
import hu.lorvaza.weatherList.CityOuterClass$City;

/**
 * Lets the user pick the weather's city from the bundled city list (res/raw/city_list, a protobuf
 * CityList). Typing filters the list by name or country; a tap returns RESULT_OK with the city as
 * CityData JSON in the "city_data" extra.
 */
public class CityChooserActivity extends AppCompatActivity {

  @BindView(R.id.inputText)
  AppCompatAutoCompleteTextView inputText;

  @BindView(R.id.list)
  RecyclerView list;

  @BindView(R.id.actionBarTitle)
  TextView actionBarTitle;

  @BindView(R.id.progressBar)
  ProgressBar progressBar;

  private Unbinder unbinder;
  private final CityAdapter adapter = new CityAdapter();
  /**
   * Empty until the background load finishes, so text typed earlier matches nothing until
   * onCitiesLoaded runs filter again.
   */
  private List<CityOuterClass$City> cities = Collections.emptyList();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The theme is set before super.onCreate so that the window and the views inflated afterwards
    // use it.
    ThemeHelper.applyTheme(this);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_city_chooser);
    // The binding needs the content view in place, so it comes after setContentView; the BindView
    // fields are not read before this line.
    unbinder = new CityChooserActivity_ViewBinding(this, getWindow().getDecorView());
    actionBarTitle.setText(R.string.choose_city);
    list.setLayoutManager(new LinearLayoutManager(this));
    list.setAdapter(adapter);
    inputText.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        // Every edit filters the whole list again; typing "b" and then "bu" runs filter twice.
        filter(s.toString());
      }
    });
    progressBar.setVisibility(View.VISIBLE);
    // Parsing the raw resource runs off the main thread, and the spinner stays visible until
    // onCitiesLoaded hides it.
    TaskRunner.execute(() -> {
      List<CityOuterClass$City> loaded;
      try (InputStream in = getResources().openRawResource(R.raw.city_list)) {
        loaded = CityListOuterClass$CityList.parseFrom(in).getCityList();
      } catch (Exception e) {
        e.printStackTrace();
        loaded = Collections.emptyList();
      }
      // A final copy is needed because the lambda below cannot capture the reassigned loaded.
      final List<CityOuterClass$City> result = loaded;
      TaskRunner.executeOnMain(() -> onCitiesLoaded(result));
    });
  }

  private void onCitiesLoaded(List<CityOuterClass$City> loaded) {
    // The load can finish after the activity is destroyed and its views are unbound; in that case
    // nothing is touched.
    if (isDestroyed()) return;
    cities = loaded;
    progressBar.setVisibility(View.GONE);
    // Applies whatever the user typed while the list was still loading.
    filter(inputText.getText() != null ? inputText.getText().toString() : "");
  }

  /** Cities whose name or country starts with the typed text (any case); all for no text. */
  private void filter(String text) {
    // Locale.ROOT keeps case folding independent of the device language. For example, "  BU "
    // becomes "bu" and keeps a city named Budapest but not Debrecen; empty or blank text keeps
    // every city.
    String query = text.trim().toLowerCase(Locale.ROOT);
    List<CityOuterClass$City> shown = new ArrayList<>();
    for (CityOuterClass$City city : cities) {
      if (query.isEmpty()
          || city.getName().toLowerCase(Locale.ROOT).startsWith(query)
          || city.getCountry().toLowerCase(Locale.ROOT).startsWith(query)) {
        shown.add(city);
      }
    }
    adapter.setCities(shown);
  }

  void onCityChosen(CityOuterClass$City city) {
    // Only the name and the coordinates go back to the caller; the city's other fields are
    // dropped.
    CityData cityData = new CityData(city.getName(),
        new CityData.Location(city.getCoord().getLat(), city.getCoord().getLon()));
    Intent result = new Intent();
    result.putExtra("city_data", NewsFeedApplication.getGson().toJson(cityData));
    setResult(Activity.RESULT_OK, result);
    finish();
  }

  @OnClick(R.id.backButton)
  void onBackClick() {
    onBackPressed();
  }

  @Override
  protected void onDestroy() {
    if (unbinder != null) {
      // Unbinding releases the view references that the binding set, and nulling the field
      // prevents a second unbind.
      unbinder.unbind();
      unbinder = null;
    }
    super.onDestroy();
  }

  private final class CityAdapter extends RecyclerView.Adapter<CityViewHolder> {
    /**
     * The filtered list currently on screen; setCities replaces it as a whole.
     */
    private List<CityOuterClass$City> shown = Collections.emptyList();

    void setCities(List<CityOuterClass$City> cities) {
      shown = cities;
      // The whole list changes at once, so every row is bound again.
      notifyDataSetChanged();
    }

    @NonNull
    @Override
    public CityViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(parent.getContext())
          .inflate(android.R.layout.simple_list_item_2, parent, false);
      return new CityViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CityViewHolder holder, int position) {
      CityOuterClass$City city = shown.get(position);
      holder.name.setText(city.getName());
      holder.country.setText(city.getCountry());
      // The listener is set again on every bind, so a recycled row returns the city it now shows.
      holder.itemView.setOnClickListener(v -> onCityChosen(city));
    }

    @Override
    public int getItemCount() {
      return shown.size();
    }
  }

  private static final class CityViewHolder extends RecyclerView.ViewHolder {
    final TextView name;
    final TextView country;

    CityViewHolder(View view) {
      super(view);
      // simple_list_item_2 provides text1 and text2, which hold the name and the country.
      name = view.findViewById(android.R.id.text1);
      country = view.findViewById(android.R.id.text2);
    }
  }
}
