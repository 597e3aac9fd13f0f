/*
 * Packs files and directories into a ZIP archive and unpacks one into a directory. Configure it
 * with the setters and addFiles, then call compress, or call openArchive and extract; reset clears
 * every setting. When an archive file name is set, it wins over in-memory data in both directions:
 * compress writes to the file, or else to a byte buffer that is copied into archiveBuffer, and
 * openArchive and extract read the file, or else archiveData (empty when unset).
 */
package SolbeRix;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * The PGPZip directory archive (a ZIP file): packs a directory before encryption, unpacks it after decryption.
 * The archive is a file or a ByteBuffer.
 **/
public class ZipProcessor
{
  private boolean overwrite;
  private String archiveFile;
  private ByteBuffer archiveBuffer;
  private byte[] archiveData;
  /**
   * Holds the paths given to addFiles, each checked to exist when it was added; compress packs
   * them in this order.
   */
  private Vector directories = new Vector();
  private String extractDirectory;

  public ZipProcessor(Object listener, Object options)
  {
    reset();
  }

  public void reset()
  {
    this.overwrite = false;
    this.archiveFile = null;
    this.archiveBuffer = null;
    this.archiveData = null;
    this.directories.clear();
    this.extractDirectory = null;
  }

  public void setOverwrite(boolean value)
  {
    this.overwrite = value;
  }

  public void setArchiveFile(String fileName)
  {
    this.archiveFile = fileName;
  }

  /** The archive is written into this buffer by compress(). */
  public void setArchiveBuffer(ByteBuffer buffer)
  {
    this.archiveBuffer = buffer;
  }

  public void setArchiveData(byte[] data)
  {
    this.archiveData = data;
  }

  /** Adds a directory (all files below it, by their paths relative to it) or a single file. */
  public void addFiles(String path)
  {
    if (!new File(path).exists()) {
      throw new PgpException(115, "PGPZip directory not found: " + path);
    }
    this.directories.add(path);
  }

  public void setExtractDirectory(String directory)
  {
    this.extractDirectory = directory;
  }

  public void compress()
  {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try {
      // Closing zip also closes the file stream, and the try-with-resources does this even when
      // writing fails.
      OutputStream target = this.archiveFile != null ? new FileOutputStream(this.archiveFile) : bytes;
      try (ZipOutputStream zip = new ZipOutputStream(target)) {
        for (int index = 0; index < this.directories.size(); index++) {
          File root = new File((String)this.directories.get(index));
          if (root.isDirectory()) {
            // A directory's contents go in by their paths relative to it, and the directory's own
            // name is not stored; a single file is stored under its bare name.
            addDirectory(zip, root, "");
          } else {
            addFile(zip, root, root.getName());
          }
        }
      }
    } catch (IOException e) {
      throw new PgpException(e, 116, "An I/O exception has occurred: " + PgpException.describe(e));
    }
    if (this.archiveFile == null && this.archiveBuffer != null) {
      // The buffer is filled only after the zip stream has closed, because closing writes the end
      // of the archive.
      this.archiveBuffer.setBytes(bytes.toByteArray());
    }
  }

  private void addDirectory(ZipOutputStream zip, File directory, String prefix)
    throws IOException
  {
    File[] children = directory.listFiles();
    // listFiles returns null when a directory cannot be listed, and that directory is then
    // skipped.
    if (children == null) {
      return;
    }
    // Sorting makes the entry order repeatable, since listFiles gives no fixed order.
    java.util.Arrays.sort(children);
    for (File child : children) {
      if (child.isDirectory()) {
        // Each subdirectory gets its own entry ending in "/", so empty directories are restored on
        // extraction.
        zip.putNextEntry(new ZipEntry(prefix + child.getName() + "/"));
        zip.closeEntry();
        addDirectory(zip, child, prefix + child.getName() + "/");
      } else {
        addFile(zip, child, prefix + child.getName());
      }
    }
  }

  private void addFile(ZipOutputStream zip, File file, String name)
    throws IOException
  {
    zip.putNextEntry(new ZipEntry(name));
    Files.copy(file.toPath(), zip);
    zip.closeEntry();
  }

  private InputStream openInput()
    throws IOException
  {
    if (this.archiveFile != null) {
      return new FileInputStream(this.archiveFile);
    }
    return new ByteArrayInputStream(this.archiveData != null ? this.archiveData : new byte[0]);
  }

  /** Checks that the archive is a ZIP file; throws PgpException when it is not. */
  public void openArchive()
  {
    byte[] magic = new byte[4];
    int count;
    try (InputStream in = openInput()) {
      count = in.readNBytes(magic, 0, 4);
    } catch (IOException e) {
      throw new PgpException(e, 115, "An I/O exception has occurred: " + PgpException.describe(e));
    }
    // ZIP data starts with "PK" followed by 3 (a local file header) or 5 (the end record that an
    // empty archive begins with); data shorter than four bytes fails too.
    if (count < 4 || magic[0] != 'P' || magic[1] != 'K' || (magic[2] != 3 && magic[2] != 5)) {
      throw new PgpException(123, "Not a PGPZip archive.");
    }
  }

  public void extract()
  {
    File root = new File(this.extractDirectory);
    try (ZipInputStream zip = new ZipInputStream(openInput())) {
      root.mkdirs();
      // The trailing separator keeps a sibling directory such as "out2" from passing the prefix
      // test for "out".
      String rootPath = root.getCanonicalPath() + File.separator;
      ZipEntry entry;
      while ((entry = zip.getNextEntry()) != null) {
        File target = new File(root, entry.getName());
        // An entry name with ".." parts that resolves outside the extract directory stops
        // extraction with PgpException 123, and files written before it stay in place.
        if (!target.getCanonicalPath().startsWith(rootPath)) {
          throw new PgpException(123, "PGPZip entry outside the directory: " + entry.getName());
        }
        if (entry.isDirectory()) {
          target.mkdirs();
          continue;
        }
        // Without overwrite, the first existing file stops extraction with PgpException 135, and
        // earlier files stay written.
        if (target.exists() && !this.overwrite) {
          throw new PgpException(135, "File already exists and Overwrite is False: " + target.getPath());
        }
        // Parent directories are created here because a file entry may come without entries for
        // its directories.
        target.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(target)) {
          zip.transferTo(out);
        }
      }
    } catch (IOException e) {
      throw new PgpException(e, 116, "An I/O exception has occurred: " + PgpException.describe(e));
    }
  }
}
