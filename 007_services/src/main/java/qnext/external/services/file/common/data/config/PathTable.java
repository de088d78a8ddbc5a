/*
 * Translates in both directions between share virtual paths and local library paths on top of
 * PathTranslator's pair list. addPair registers one pair, while toVirtualPath and toLibraryPath
 * call translate with false and true respectively and cast the result to the expected path type.
 */
package qnext.external.services.file.common.data.config;

import qnext.external.services.file.common.data.path.PathConverter;
import qnext.external.services.file.common.data.path.PathTranslator;
import qnext.external.services.file.common.data.path.ShareVirtualPath;
import qnext.external.services.lib.external.util.path.LocalPath;

class PathTable extends PathTranslator implements PathConverter {
    /** add pathVirtual <--> pathLibrary pair */
    boolean addPair(ShareVirtualPath pathVirtual, LocalPath pathLibrary) {
        return super.addPair( new TranslationPair(pathVirtual, pathLibrary) );
    }
    public ShareVirtualPath toVirtualPath(LocalPath localPath) {
        return (ShareVirtualPath) super.translate(localPath, false);
    }
    public LocalPath toLibraryPath(ShareVirtualPath pathVirtual) {
        return (LocalPath) super.translate(pathVirtual, true);
    }
}
