/*
 * Reads two lists of file names from the family DAO, one for pictures and one for thumbnails. Each
 * call queries again, and nothing is kept between calls.
 */
package family.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import app.contact.dao.FamilyDao;
import com.evveria.familytree.data.AppDb;

import java.util.List;

public final class NameListViewModel extends AndroidViewModel {
    private final FamilyDao dao;

    public NameListViewModel(Application application) {
        super(application);
        this.dao = AppDb.Companion.getDatabase(application).parameterDao();
    }

    public final List<String> loadPictureFiles() {
        return this.dao.getPictureFiles();
    }

    public final List<String> loadThumbnailFiles() {
        return this.dao.getThumbnailFiles();
    }
}
