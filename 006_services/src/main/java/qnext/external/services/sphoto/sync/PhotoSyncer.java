/*
 * Cache bridge that reconciles two item stores. It first removes the cached data of every image
 * that is in the left store but not in the right one. It then removes the cached asset of every
 * album in the left store, whether or not the right store has it. printDetails writes an item's
 * kind, name and DUID to a stream.
 */
package qnext.external.services.sphoto.sync;

import java.io.PrintStream;
import java.util.Iterator;
import java.util.Map;

import qnext.external.services.common.cache.CacheAccessor;
import qnext.external.services.common.cache.CacheBridge;
import qnext.external.services.common.cache.CacheKey;
import qnext.external.services.common.cache.LocalCacheManager;
import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.Tuid;
import qnext.external.services.sphoto.imageloader.Album;
import qnext.external.services.sphoto.album.model.AlbumItem;
import qnext.external.services.sphoto.album.model.ItemStore;
import qnext.external.services.sphoto.album.model.Photo;
import qnext.external.services.sphoto.tile.AlbumNode;
import qnext.external.services.sphoto.tile.ImageRectUniTile;
import qnext.external.services.sphoto.imageloader.Image2;

/**
 * Мост к кэшу для фотоальбомов: сверяет содержимое двух хранилищ элементов.
 *
 */
public class PhotoSyncer extends CacheBridge {
    public PhotoSyncer(CacheAccessor cache) {
        super(cache);
    }

    /**
     * Objects that are not AlbumItems print nothing. Items that are neither Album nor Photo print
     * as unknown type.
     */
    private static final void printDetails(PrintStream out, Object item) {
        if( item instanceof AlbumItem ) {
            AlbumItem root = (AlbumItem)item;
            String name = root.getName();
            Duid duid = root.getDuid();
            String printed;
            if( root instanceof Album ) printed = "album type"; else
            if( root instanceof Photo ) printed = "image type"; else
                printed = "unknown type";
            out.println(printed);
            out.print("name = ");
            out.println(name);
            out.print("DUID = ");
            out.println(duid);
        }
    }

    /*
    Изображения левого хранилища, которых нет в правом, удаляются из кэша;
    затем обрабатываются альбомы левого хранилища.
     */
    public void syncPhotos(ItemStore aLeft, ItemStore aRight) {
        Image2 image2 = null;
        Album album2 = null;
        Tuid leftTag = ImageRectUniTile.tuid5;
        // The right-hand images are mapped by DUID, so each left image is checked with one lookup.
        Map map = aRight.mapForTuid(leftTag);
        Iterator iterator = aLeft.listForTuid(leftTag).iterator();
        while( true == iterator.hasNext() ) {
            image2 = (Image2)iterator.next();
            // A null result means the right store lacks this image. For example, if the left store
            // holds A and B and the right holds only A, B's data is removed.
            if( null == map.get(image2.getDuid()) ) {
                // The accessor must be a LocalCacheManager whose configurator is a
                // LocalCacheConfig; any other type throws ClassCastException here.
                LocalCacheManager.LocalCacheConfig config =
                        (LocalCacheManager.LocalCacheConfig)((LocalCacheManager)accessor).getConfigurator();
                CacheKey key = config.defaultKey();
                removeNodeAsset(image2.getData(), key);
            }
        }
        // The album pass does not consult the right store, so the asset of each left-hand album is
        // removed by its DUID.
        leftTag = AlbumNode.tuid2;
        iterator = aLeft.listForTuid(leftTag).iterator();
        while( true == iterator.hasNext() ) {
            album2 = (Album)iterator.next();
            Duid albumDuid = album2.getDuid();
            removeAsset(albumDuid);
        }
    }
}
